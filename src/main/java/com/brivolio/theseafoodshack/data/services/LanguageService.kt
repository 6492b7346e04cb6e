/*
 * Retrofit endpoints for translation data, each returning an RxJava Flowable that wraps the full
 * HTTP response.
 */
package com.brivolio.theseafoodshack.data.services

import com.brivolio.theseafoodshack.data.models.LanguageModel
import io.reactivex.rxjava3.core.Flowable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET

interface LanguageService {

    @GET("translation/language_pack?app=brivolio_android")
    fun getLanguagePack(): Flowable<Response<List<LanguageModel>>>

    /**
     * "." resolves to the service's base URL itself.
     */
    @GET(".")
    fun getLanguage(): Flowable<Response<ResponseBody>>
}
