/*
 * Provides the app's Retrofit service interfaces over one lazily built Retrofit instance, plus a
 * shared Gson and a common error handler. The first call to any service getter builds Retrofit
 * with an OkHttp client that adds fixed JSON and client headers to every request, and with a
 * converter that runs ahead of Gson to rewrite bare "[]" bodies. getSpecificLanguageService
 * instead builds a fresh Retrofit for a caller-given base URL on each call, without that
 * converter. handleCommonError logs a failure and then either restarts at ScanActivity when
 * offline or broadcasts an update request when the server answered APP_NEEDS_UPDATE.
 */
package com.brivolio.theseafoodshack.data

import android.content.Context
import android.content.Intent
import android.util.Log
import com.brivolio.theseafoodshack.Utils
import com.brivolio.theseafoodshack.data.services.LanguageService
import com.brivolio.theseafoodshack.data.services.LocationService
import com.brivolio.theseafoodshack.data.services.RestaurantService
import com.brivolio.theseafoodshack.page.ScanActivity
import com.brivolio.theseafoodshack.utils.ServiceConstants
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiHandler private constructor() {

    /**
     * Null until the first service getter runs; afterwards it is reused, so the base URL is read
     * only once.
     */
    private var retrofit: Retrofit? = null
    private val gson: Gson = GsonBuilder()
        .create()

    private fun tryToInitRetrofit() {
        if (retrofit != null) {
            return
        }

        // The system property "api.base.url" overrides the fallback URL. Converter order matters:
        // Retrofit asks the empty-array converter first, and it hands each body on to the Gson
        // converter registered after it.
        retrofit = Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "https://app.ordering-service.example/api/")!!)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(getOkOnEmptyOnConverter())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(getOkHttpClient()).build()
    }

    fun toJson(obj: Any): String {
        return gson.toJson(obj)
    }

    fun getRestaurantService(): RestaurantService {
        tryToInitRetrofit()
        return retrofit!!.create(RestaurantService::class.java)
    }

    fun getLocationService(): LocationService {
        tryToInitRetrofit()
        return retrofit!!.create(LocationService::class.java)
    }

    fun getLanguageService(): LanguageService {
        tryToInitRetrofit()
        return retrofit!!.create(LanguageService::class.java)
    }

    /**
     * Builds a new Retrofit and OkHttp client on every call instead of using the shared instance,
     * and leaves out the empty-array converter, so a "[]" body reaches Gson unchanged.
     */
    fun getSpecificLanguageService(url: String): LanguageService {
        return Retrofit.Builder().baseUrl(url)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(getOkHttpClient()).build().create(LanguageService::class.java)
    }

    fun handleCommonError(
        context: Context,
        throwable: Throwable,
        tag: String = "ApiHandler",
        methodName: String = "onError",
        redirectIfNoInternetConnection: Boolean = false
    ) {
        Log.e(tag, methodName, throwable)
        if (redirectIfNoInternetConnection) {
            if (!Utils.hasInternetConnectivity(context)) {
                // Offline with redirect requested: restart at ScanActivity in a cleared task and
                // return, so no update broadcast is sent. FLAG_ACTIVITY_NEW_TASK lets this start
                // from a non-Activity context.
                val intent = Intent(context, ScanActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
                return
            }
        }
        // Only an ApiErrorThrowable carrying APP_NEEDS_UPDATE triggers the broadcast; any other
        // error is only logged.
        val error = (throwable as? ApiErrorThrowable)?.error
        if (error == ResponseCode.APP_NEEDS_UPDATE) {
            val intent = Intent()
            intent.action = "APP_NEEDS_UPDATE"
            context.sendBroadcast(intent)
        }
    }

    companion object {
        /**
         * The single instance, since the constructor is private.
         */
        val apiHandlerInstance: ApiHandler = ApiHandler()
    }

    /**
     * Builds a new client on each call; the logging interceptor runs before the header
     * interceptor, and all three timeouts read ServiceConstants.TIMEOUT as milliseconds.
     */
    private fun getOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(getHttpLoggingInterceptor())
            .addInterceptor(getDefaultInterceptor())
            .connectTimeout(ServiceConstants.TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(ServiceConstants.TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(ServiceConstants.TIMEOUT, TimeUnit.MILLISECONDS)
            .build()
    }

    private fun getHttpLoggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE, so this interceptor logs nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        return loggingInterceptor
    }

    // Replaces an empty JSON array response with a placeholder object before parsing, unless a
    // list is expected
    private fun getOkOnEmptyOnConverter() = object : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? {
            val nextResponseBodyConverter =
                retrofit.nextResponseBodyConverter<Any>(this, type, annotations)

            return Converter<ResponseBody, Any> { value ->
                val responseString = value.string()
                val newValue = ResponseBody.create(
                    "application/json".toMediaTypeOrNull(),
                    responseString
                )
                // Exact text match only, so "[ ]" or "[]" with trailing whitespace passes through.
                // Example: a "[]" body for a List type stays an empty list, while for a
                // non-collection model Gson parses {"key":["OK"]} instead.
                if (responseString == "[]" && !Collection::class.java.isAssignableFrom(TypeToken.get(type).rawType))
                    nextResponseBodyConverter.convert(
                        ResponseBody.create(
                            "application/json".toMediaTypeOrNull(),
                            "{\"key\":[\"OK\"]}"
                        )
                    )
                else
                    nextResponseBodyConverter.convert(newValue)
            }
        }
    }

    private fun getDefaultInterceptor(): Interceptor {
        return Interceptor { chain ->
            val requestBuilder = chain.request().newBuilder()
            // addHeader appends, so a header of the same name already on the request is sent twice
            // rather than replaced.
            requestBuilder.addHeader("Accept", "application/json")
            requestBuilder.addHeader(
                "Content-Type",
                "application/json; charset=UTF-8"
            )
            requestBuilder.addHeader("GLF-Client", "ANDROID_FB")
            // The client version is sent as the decimal string of this fixed number.
            requestBuilder.addHeader(
                "GLF-Client-Version",
                6894.toString()
            )
            return@Interceptor chain.proceed(requestBuilder.build())
        }
    }
}
