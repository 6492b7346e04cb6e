/*
 * Static helpers shared by the screens. They cover a connectivity check, taking one coordinate out
 * of a geocoding answer, reading the build's white-label flag, and a "user chose favourite" flag
 * kept in its own preference file. The last helper formats a distance for the locale's country.
 * Each method reads only its arguments, the context and that preference file, so none depends on
 * an earlier call.
 */
package com.brivolio.theseafoodshack;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivolio.theseafoodshack.data.models.AddressResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class Utils {

    private static final String PREFS_NAME = "utils_prefs";
    private static final String USER_CHOSE_FAVORITE = "user_chose_favorite";

    public static boolean hasInternetConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service or an active network this reports no connection.
        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    // The first result's location, or null when the answer has none
    public static LatLng getLatLong(AddressResponse response) {
        if (response == null || response.getResults() == null || response.getResults().isEmpty()) {
            return null;
        }
        // Only the first result is used; its types are ignored.
        AddressResponse.Geometry geometry = response.getResults().get(0).getGeometry();
        if (geometry == null || geometry.getLocation() == null) {
            return null;
        }
        return new LatLng(geometry.getLocation().getLat(), geometry.getLocation().getLng());
    }

    // The chain's own (white-label) app, a build setting
    public static boolean isWLA(Context context) {
        return context.getResources().getBoolean(R.bool.isWLA);
    }

    /**
     * This only ever sets the flag to true. Until it is first called, GetUserChoseFavorite reads
     * false.
     */
    public static void SetUserChoseFavorite(Context context) {
        getPrefs(context).edit().putBoolean(USER_CHOSE_FAVORITE, true).apply();
    }

    public static boolean GetUserChoseFavorite(Context context) {
        return getPrefs(context).getBoolean(USER_CHOSE_FAVORITE, false);
    }

    // The distance (km) in the restaurant's units: miles where the locale's country uses them
    public static String GetDistanceLocalized(String locale, float distance) {
        String country = "";
        if (locale != null) {
            // The locale is split on "_" or "-". For example, "en_US" or "en-gb" gives the country
            // US or GB. A bare "en" or a null locale gives an empty country, and the distance is
            // shown in km.
            String[] parts = locale.split("[_-]");
            country = parts.length > 1 ? parts[1].toUpperCase(Locale.ROOT) : "";
        }
        if (country.equals("US") || country.equals("GB") || country.equals("LR") || country.equals("MM")) {
            // Example: 10 km × 0.621371 = 6.21371, shown as "6.2 mi". Locale.US keeps the decimal
            // point whatever the device locale is.
            return String.format(Locale.US, "%.1f mi", distance * 0.621371f);
        }
        return String.format(Locale.US, "%.1f km", distance);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
