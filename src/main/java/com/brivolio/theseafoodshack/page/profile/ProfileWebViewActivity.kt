/*
 * Gives the base web view screen the user-profile page address and a contact-info toolbar title.
 * The page address names an Android ordering client and carries the selected language code from
 * ResourceMng.
 */
package com.brivolio.theseafoodshack.page.profile

import com.brivolio.theseafoodshack.R
import com.brivolio.theseafoodshack.ResourceMng
import com.brivolio.theseafoodshack.page.base.BaseWebViewActivity

class ProfileWebViewActivity : BaseWebViewActivity() {
  override fun getUrl(): String {
    val language = ResourceMng.getInstance(this).selectedLanguageCode
    // "{feedback}" is the placeholder for the language code
    return "https://app.ordering.example/ordering/user/profile?client=ordering&client_platform=android&language_code={feedback}"
      .replace("{feedback}", language)
  }

  override fun getToolbarTitle(): String {
    return ResourceMng.getInstance(this).getString(R.string.screen_profile_my_contact_info, "screen_profile_my_contact_info")
  }
}
