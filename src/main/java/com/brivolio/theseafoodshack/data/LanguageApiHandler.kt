/*
 * Fetches the language pack list and a single language file, passing each response through
 * ApiResponseErrorConverter before it is emitted.
 */
package com.brivolio.theseafoodshack.data

import com.brivolio.theseafoodshack.data.models.LanguageModel
import io.reactivex.rxjava3.core.Flowable
import okhttp3.ResponseBody

class LanguageApiHandler {

    fun getLanguagePack(): Flowable<List<LanguageModel>> {
        return ApiHandler.apiHandlerInstance.getLanguageService().getLanguagePack()
            .flatMap(ApiResponseErrorConverter())
    }

    fun getSpecificLanguage(url: String): Flowable<ResponseBody> {
        // Retrofit requires a base URL ending in "/", so one is appended here.
        return ApiHandler.apiHandlerInstance.getSpecificLanguageService("$url/").getLanguage()
            .flatMap(ApiResponseErrorConverter())
    }

}
