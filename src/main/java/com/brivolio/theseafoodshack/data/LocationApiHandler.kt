/*
 * Geocodes an address string to one LatLng through the location service, or fails with
 * IllegalStateException("Empty"). The first response goes through ApiResponseErrorConverter; when
 * its first result is only a country, a single retry is made with a shortened address and that
 * second response is checked by status code 200 instead.
 */
package com.brivolio.theseafoodshack.data

import com.brivolio.theseafoodshack.Utils
import com.brivolio.theseafoodshack.data.models.AddressResponse
import com.google.android.gms.maps.model.LatLng
import io.reactivex.rxjava3.core.Flowable

class LocationApiHandler {

    fun getLocationInfo(address: String): Flowable<LatLng> {

        return ApiHandler.apiHandlerInstance.getLocationService()
            .getLocation(address)
            .flatMap(ApiResponseErrorConverter<AddressResponse>())
            .flatMap { result ->
                (if (result.results.isNullOrEmpty()) {
                    Flowable.error(IllegalStateException("Empty"))
                } else {
                    // A match on the whole country only: retry with the first part of the address
                    if (!result.results[0].types.isNullOrEmpty() && result.results[0].types?.contains("country") == true) {
                        // Splits on the first separator present in this order: comma, semicolon,
                        // dot, then space, keeping the part before it. Example: "Harbour Rd 5,
                        // Springfield" becomes "Harbour Rd 5"; with no separator at all the whole
                        // address is sent again.
                        val newAddress = when {
                            address.contains(",") -> {
                                address.split(",".toRegex()).toTypedArray()[0]
                            }
                            address.contains(";") -> {
                                address.split(";".toRegex()).toTypedArray()[0]
                            }
                            address.contains(".") -> {
                                // The dot is escaped because in a regex it matches any character.
                                address.split("\\.".toRegex()).toTypedArray()[0]
                            }
                            else -> {
                                address.split(" ".toRegex()).toTypedArray()[0]
                            }
                        }
                        ApiHandler.apiHandlerInstance.getLocationService().getLocation(newAddress)
                            .flatMap { response ->
                                if (response.code() == 200) {
                                    val latLng: LatLng? = Utils.getLatLong(response.body() as AddressResponse?)
                                    if (latLng == null) {
                                        Flowable.error(IllegalStateException("Empty"))
                                    } else {
                                        Flowable.just(latLng)
                                    }
                                } else {
                                    Flowable.error(IllegalStateException("Empty"))
                                }
                            }
                    } else {
                        val latLng: LatLng? = Utils.getLatLong(result)
                        if (latLng == null) {
                            Flowable.error(IllegalStateException("Empty"))
                        } else {
                            Flowable.just(latLng)
                        }
                    }
                })
            }
    }
}
