/*
 * Retrofit endpoints for restaurant data: nearby lists by coordinates, a single restaurant by ID,
 * status for a set of IDs, and white-label setup by bundle ID. Each returns a Flowable of the
 * whole Response, so callers can check the HTTP status as well as the body.
 */
package com.brivolio.theseafoodshack.data.services

import com.brivolio.theseafoodshack.WLRestaurantData
import com.brivolio.theseafoodshack.restaurant.RestaurantDB
import com.brivolio.theseafoodshack.restaurant.RestaurantListDB
import io.reactivex.rxjava3.core.Flowable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RestaurantService {

    /**
     * Retrofit leaves out the ids query parameter when it is null.
     */
    @GET("restaurant/")
    fun getNearbyRestaurants(
        @Query("lat") latitude: Double,
        @Query("lng") longitude: Double,
        @Query("ids") ids: String?): Flowable<Response<RestaurantListDB>>

    @GET("restaurant/{restaurantId}")
    fun getRestaurantById(@Path("restaurantId") restaurantId: Long): Flowable<Response<RestaurantDB>>

    @GET("restaurant_status/")
    fun getRestaurantStatus(@Query("ids") ids: String): Flowable<Response<ResponseBody>>

    @GET("white_label/init")
    fun getWLRestaurantData(@Query("bundle_id") bundleId: String): Flowable<Response<WLRestaurantData>>
}
