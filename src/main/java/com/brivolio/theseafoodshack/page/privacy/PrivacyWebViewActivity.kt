/*
 * Gives the base web view screen the privacy-policy page address and toolbar title, both resolved
 * through ResourceMng. The selected language code replaces the "{feedback}" placeholder in the
 * page address.
 */
package com.brivolio.theseafoodshack.page.privacy

import com.brivolio.theseafoodshack.R
import com.brivolio.theseafoodshack.ResourceMng
import com.brivolio.theseafoodshack.page.base.BaseWebViewActivity

class PrivacyWebViewActivity : BaseWebViewActivity() {
  override fun getUrl(): String {
    val language = ResourceMng.getInstance(this).selectedLanguageCode
    // "{feedback}" is the placeholder for the language code
    return "https://app.ordering.example/api/legal/?language={feedback}&type=privacy&add_header=1"
      .replace("{feedback}", language)
  }

  override fun getToolbarTitle(): String {
    return ResourceMng.getInstance(this).getString(R.string.screen_privacy_title, "screen_privacy_title")
  }
}
