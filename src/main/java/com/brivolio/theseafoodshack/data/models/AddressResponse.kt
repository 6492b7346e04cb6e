package com.brivolio.theseafoodshack.data.models

import com.google.gson.annotations.SerializedName

/**
 * A geocoding answer: its results, each with its types and location.
 */
data class AddressResponse(@SerializedName("results") val results: List<AddressResult>?) {

    data class AddressResult(
        @SerializedName("types") val types: List<String>?,
        @SerializedName("geometry") val geometry: Geometry?
    )

    data class Geometry(@SerializedName("location") val location: Location?)

    data class Location(@SerializedName("lat") val lat: Double, @SerializedName("lng") val lng: Double)
}
