/*
 * Refreshes the nearby restaurant list from the restaurant service and reports the outcome with
 * GET_RESTAURANTS_SUCCESS or GET_RESTAURANTS_ERROR broadcasts. When Utils.isWLA holds, sync first
 * fetches and stores the WL restaurant data for this package, and the nearby request is then
 * filtered by the subscribed ids; otherwise it goes straight to the nearby call. A received list
 * is saved into RestaurantsDataHandler, the favorite may be fetched by id, and every success path
 * ends in updateStatuses, which refreshes statuses, re-sorts and broadcasts. One shared instance
 * is kept in the companion object.
 */
package com.brivolio.theseafoodshack.data

import android.content.Context
import android.content.Intent
import com.brivolio.theseafoodshack.Utils
import com.brivolio.theseafoodshack.WLRestaurantData
import com.brivolio.theseafoodshack.WLRestaurantMng
import com.brivolio.theseafoodshack.restaurant.RestaurantDB
import com.brivolio.theseafoodshack.restaurant.RestaurantListDB
import io.reactivex.rxjava3.core.Flowable
import retrofit2.Response

class RestaurantsApiHandler {
    fun sync(context: Context) {
        // In isWLA mode the WL data must be stored first, because makeGetRestaurantsCall reads it
        // back from WLRestaurantMng to build the id filter.
        if (Utils.isWLA(context)) {
            getWLRestaurantData(context)
                .subscribe({ success ->
                    if (success) {
                        makeGetRestaurantsCall(context)
                    } else {
                        // False means the service answered with a code other than 200, so the same
                        // error broadcast as a stream failure is sent.
                        val intent = Intent()
                        intent.action = "GET_RESTAURANTS_ERROR"
                        context.sendBroadcast(intent)
                    }
                }) {
                    // This trailing lambda is the error handler, for failures of the WL data
                    // request itself.
                    val intent = Intent()
                    intent.action = "GET_RESTAURANTS_ERROR"
                    context.sendBroadcast(intent)
                }
        } else {
            makeGetRestaurantsCall(context)
        }
    }

    private fun makeGetRestaurantsCall(context: Context) {
        // The nearby query is made around the location held by LocationDataHandler.
        val latLng = LocationDataHandler.instance(context).getLocation()!!
        val latitude = latLng.latitude
        val longitude = latLng.longitude
        var wlaRestaurants: String? = null
        if (Utils.isWLA(context)) {
            // Builds a bracketed, comma-separated list of subscribed restaurant ids: subscribed
            // ids 7 and 12 give "[7,12]", while no stored data or no subscriptions give "[]".
            // Outside isWLA mode null is sent instead.
            wlaRestaurants = "["
            val wlRestaurantData = WLRestaurantMng.getInstance(context).GetWLRestaurantsData()
            if (wlRestaurantData != null) {
                for (wlRestaurant in wlRestaurantData.GetWLRestaurants()) {
                    if (wlRestaurant.GetSubscription() == true) {
                        // A length above 1 means an id already follows the "[", so a separator is
                        // needed first.
                        if (wlaRestaurants!!.length > 1) {
                            wlaRestaurants += ","
                        }
                        wlaRestaurants += wlRestaurant.GetRestaurantId()
                    }
                }
            }
            wlaRestaurants += "]"
        }
        // Errors from the request or from ApiResponseErrorConverter reach restaurantListDBError; a
        // list reaches restaurantListSuccess.
        ApiHandler.apiHandlerInstance.getRestaurantService().getNearbyRestaurants(
            latitude,
            longitude,
            wlaRestaurants
        )
            .flatMap(ApiResponseErrorConverter())
            .subscribe({ restaurantListDBResponse ->
                restaurantListSuccess(
                    context,
                    restaurantListDBResponse
                )
            }) { throwable -> restaurantListDBError(context, throwable) }
    }

    private fun getWLRestaurantData(context: Context): Flowable<Boolean> {
        return ApiHandler.apiHandlerInstance.getRestaurantService().getWLRestaurantData(context.packageName)
            .flatMap({ wlRestaurantData: Response<WLRestaurantData> ->
                if (wlRestaurantData.code() == 200) {
                    val data = wlRestaurantData.body() ?: ""
                    WLRestaurantMng.getInstance(context)
                        .SaveWLRestaurantsData(ApiHandler.apiHandlerInstance.toJson(data))
                    Flowable.just(true)
                } else {
                    // APP_NEEDS_UPDATE also goes to the common error handling, but every non-200
                    // code still emits false.
                    if (wlRestaurantData.code() == ResponseCode.APP_NEEDS_UPDATE.value) {
                        ApiHandler.apiHandlerInstance.handleCommonError(
                            context,
                            ApiErrorThrowable(ResponseCode.APP_NEEDS_UPDATE)
                        )
                    }
                    Flowable.just(false)
                }
            })
    }

    private fun restaurantListSuccess(context: Context, restaurantListDBResponse: RestaurantListDB) {
        val restaurantsDataHandler = RestaurantsDataHandler.getInstance(context)
        // saveRestaurantsList clears the cached favorite, so the getFavoriteRestaurant call below
        // searches the new list by the stored id.
        restaurantsDataHandler.saveRestaurantsList(restaurantListDBResponse.restaurantList)
        if (!Utils.isWLA(context)) {
            // If a favorite id is stored but that restaurant is not in the new list, it is fetched
            // by id. Each branch ends in updateStatuses, so exactly one success broadcast follows.
            if (restaurantsDataHandler.getFavoriteRestaurant() == null) {
                val restaurantId = restaurantsDataHandler.favoriteRestaurantId
                if (restaurantId != RestaurantsDataHandler.NO_ID) {
                    ApiHandler.apiHandlerInstance.getRestaurantService().getRestaurantById(
                        restaurantId
                    )
                        .flatMap(ApiResponseErrorConverter())
                        .subscribe({ success ->
                            getFavouriteRestaurantSuccess(
                                context,
                                success
                            )
                        }, { error -> getFavouriteRestaurantError(context, error) })
                } else {
                    updateStatuses(context)
                }
            } else {
                updateStatuses(context)
            }
        } else {
            updateStatuses(context)
        }
    }

    /**
     * A failed list request ends with the error broadcast after the common error handling.
     */
    private fun restaurantListDBError(context: Context, throwable: Throwable) {
        ApiHandler.apiHandlerInstance.handleCommonError(
            context,
            throwable,
            TAG,
            "restaurantListDBError"
        )
        val intent = Intent()
        intent.action = "GET_RESTAURANTS_ERROR"
        context.sendBroadcast(intent)
    }

    /**
     * Statuses are refreshed for getRestaurants, which may include a prepended favorite, before
     * sorting, because the comparator ranks by those statuses. The broadcast comes last, so
     * receivers see the sorted list.
     */
    private fun updateStatuses(context: Context) {
        val dataHandler = RestaurantsDataHandler.getInstance(context)
        RestaurantStatusListHandler.getInstance().updateRestaurantStatusList(dataHandler.getRestaurants())
        dataHandler.sortRestaurants()
        val intent = Intent()
        intent.action = "GET_RESTAURANTS_SUCCESS"
        context.sendBroadcast(intent)
    }

    private fun getFavouriteRestaurantSuccess(context: Context, success: RestaurantDB) {
        val restaurantsDataHandler = RestaurantsDataHandler.getInstance(context)
        // A fetched favorite that should not be shown is removed, which also clears its stored id,
        // so later syncs stop fetching it.
        if (success.showInBrivoLio()) {
            restaurantsDataHandler.addFavoriteRestaurant(success)
        } else {
            restaurantsDataHandler.removeFavoriteRestaurant()
        }
        updateStatuses(context)
    }

    /**
     * A failed favorite fetch does not fail the sync: the list is still sorted and the success
     * broadcast is still sent.
     */
    private fun getFavouriteRestaurantError(context: Context, throwable: Throwable) {
        ApiHandler.apiHandlerInstance.handleCommonError(
            context,
            throwable,
            TAG,
            "getFavouriteRestaurantError"
        )
        updateStatuses(context)
    }

    /**
     * Emits the response body as text for the given ids string; errors pass through
     * ApiResponseErrorConverter.
     */
    fun getRestaurantStatus(ids: String): Flowable<String> {
        return ApiHandler.apiHandlerInstance.getRestaurantService().getRestaurantStatus(ids)
            .flatMap(ApiResponseErrorConverter())
            .map { it.string() }
    }

    companion object {
        /**
         * Created eagerly, and returned by getInstance.
         */
        private val instance: RestaurantsApiHandler = RestaurantsApiHandler()
        private const val TAG = "RestaurantsApiHandler"

        fun getInstance(): RestaurantsApiHandler {
            return instance
        }
    }
}
