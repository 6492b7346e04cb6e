/*
 * Keeps two locations in private shared preferences, a detected current one and a user-selected
 * one, and getLocation returns the selected one when set, else the current one. Each coordinate is
 * stored as a Float under its own key, and -1 marks a missing value.
 */
package com.brivolio.theseafoodshack.data

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.maps.model.LatLng

class LocationDataHandler(context: Context) {

    private val sharedPreference: SharedPreferences =
        context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)

    fun getLocation(): LatLng? {
        var latLng = getSelected()
        if (latLng == null) {
            latLng = getCurrent()
        }
        return latLng
    }

    fun saveCurrent(currentLocation: LatLng) {
        saveDoubleAsFloatPref(CURRENT_LATITUDE, currentLocation.latitude)
        saveDoubleAsFloatPref(CURRENT_LONGITUDE, currentLocation.longitude)
    }

    private fun getCurrent(): LatLng? {
        val latitude = getFloatPrefAsDouble(CURRENT_LATITUDE)
        val longitude = getFloatPrefAsDouble(CURRENT_LONGITUDE)
        // A point counts as absent only when both coordinates equal the -1 default, so a stored
        // location at exactly (-1, -1) reads back as null.
        return if (latitude == DEFAULT_DOUBLE_VALUE && longitude == DEFAULT_DOUBLE_VALUE) {
            null
        } else {
            LatLng(latitude, longitude)
        }
    }

    fun saveSelected(selectedLocation: LatLng) {
        saveDoubleAsFloatPref(SELECTED_LATITUDE, selectedLocation.latitude)
        saveDoubleAsFloatPref(SELECTED_LONGITUDE, selectedLocation.longitude)
    }

    private fun getSelected(): LatLng? {
        val latitude = getFloatPrefAsDouble(SELECTED_LATITUDE)
        val longitude = getFloatPrefAsDouble(SELECTED_LONGITUDE)
        return if (latitude == DEFAULT_DOUBLE_VALUE && longitude == DEFAULT_DOUBLE_VALUE) {
            null
        } else {
            LatLng(latitude, longitude)
        }
    }

    /**
     * After removal getLocation falls back to the current location.
     */
    fun removeSelected() {
        sharedPreference.edit().remove(SELECTED_LATITUDE).apply()
        sharedPreference.edit().remove(SELECTED_LONGITUDE).apply()
    }

    private fun getFloatPrefAsDouble(key: String): Double {
        // -1f widens to exactly -1.0, which keeps the sentinel comparison true for missing keys.
        return sharedPreference.getFloat(key, DEFAULT_FLOAT_VALUE).toDouble()
    }

    private fun saveDoubleAsFloatPref(key: String, value: Double) {
        // Float holds about seven significant digits, so for example 52.123456789 is read back
        // near 52.12346.
        sharedPreference.edit().putFloat(key, value.toFloat()).apply()
    }

    companion object {

        private const val SHARED_PREF_NAME = "address_list_file_name"

        private const val CURRENT_LATITUDE = "current_location_latitude"
        private const val CURRENT_LONGITUDE = "current_location_longitude"

        private const val SELECTED_LATITUDE = "selected_location_latitude"
        private const val SELECTED_LONGITUDE = "selected_location_longitude"

        private const val DEFAULT_FLOAT_VALUE = -1f
        private const val DEFAULT_DOUBLE_VALUE = -1.0

        /**
         * Returns a new handler on each call; all instances read and write the same preferences
         * file.
         */
        fun instance(context: Context): LocationDataHandler {
            return LocationDataHandler(context)
        }
    }
}
