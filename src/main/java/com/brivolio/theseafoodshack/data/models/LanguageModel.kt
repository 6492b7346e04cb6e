/*
 * One entry of the language list that LanguageActivity shows; each field is passed straight into a
 * LanguageView.
 */
package com.brivolio.theseafoodshack.data.models

import com.google.gson.annotations.SerializedName

data class LanguageModel(
    @SerializedName("language_code") val languageCode: String,
    @SerializedName("name") val name: String,
    @SerializedName("id") val id: Int,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("url") val languageUrl: String
)
