/*
 * Retrofit endpoint that geocodes a free-text address through a maps proxy and returns the full
 * HTTP response in a Flowable.
 */
package com.brivolio.theseafoodshack.data.services

import com.brivolio.theseafoodshack.data.models.AddressResponse
import io.reactivex.rxjava3.core.Flowable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface LocationService {
    @GET("v2/maps_proxy/geocode")
    fun getLocation(@Query("address") address: String): Flowable<Response<AddressResponse>>
}
