/*
 * Gives the base web view screen the restaurant terms page address and toolbar title through
 * ResourceMng. The selected language code is put into the placeholder in the address's query
 * string.
 */
package com.brivolio.theseafoodshack.page.terms

import com.brivolio.theseafoodshack.R
import com.brivolio.theseafoodshack.ResourceMng
import com.brivolio.theseafoodshack.page.base.BaseWebViewActivity

class TermsWebViewActivity : BaseWebViewActivity() {
  override fun getUrl(): String {
    val language = ResourceMng.getInstance(this).selectedLanguageCode
    // "{feedback}" is the placeholder for the language code
    return "https://app.ordering.example/api/legal/?language={feedback}&type=eula_restaurants&add_header=1"
      .replace("{feedback}", language)
  }

  override fun getToolbarTitle(): String {
    return ResourceMng.getInstance(this).getString(R.string.screen_terms_title, "screen_terms_title")
  }
}
