/*
 * Keeps the answer as raw JSON text in its own preference file. It parses that text with Gson on
 * every read and holds no parsed copy. A read gives null when nothing has been saved or the text
 * does not parse. The single instance keeps only the application context.
 */
package com.brivolio.theseafoodshack;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Keeps the last white_label/init answer.
 */
public class WLRestaurantMng {

    private static final String PREFS_NAME = "white_label_prefs";
    private static final String WL_DATA = "white_label_data";

    private static WLRestaurantMng instance = null;

    private final Context mContext;

    private WLRestaurantMng(Context context) {
        mContext = context;
    }

    public static WLRestaurantMng getInstance(Context context) {
        if (instance == null) {
            instance = new WLRestaurantMng(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The text is stored without checking, so a malformed answer only shows up as null when it is
     * read.
     */
    public void SaveWLRestaurantsData(String json) {
        getPrefs().edit().putString(WL_DATA, json).apply();
    }

    public WLRestaurantData GetWLRestaurantsData() {
        String json = getPrefs().getString(WL_DATA, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, WLRestaurantData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
