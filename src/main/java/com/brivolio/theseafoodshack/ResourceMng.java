/*
 * Resolves UI texts from a JSON language pack kept in shared preferences, one entry per language
 * code, and records which language is selected. getString asks getSelectedPack for the pack of the
 * selected code. getSelectedPack parses that pack once and keeps it together with the code it came
 * from, so later lookups reuse the parsed object. The cache is rebuilt when the selected code
 * changes or after saveLanguage clears it. A missing, unparsable or non-object pack, or a key that
 * is absent or not a primitive, makes getString return the bundled resource text.
 */
package com.brivolio.theseafoodshack;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gives the texts of the selected language pack, falling back to the bundled strings.
 */
public class ResourceMng {

    private static final String PREFS_NAME = "language_prefs";
    /**
     * Returned as the selected code when no language has been saved yet.
     */
    private static final String NO_LANGUAGE = "NO_L";
    private static final String SELECTED_CODE = "selected_language_code";
    private static final String PACK_PREFIX = "language_pack_";

    /**
     * A single process-wide instance, so every screen shares one parsed pack.
     */
    private static ResourceMng instance = null;

    private final Context mContext;
    private JsonObject mPack = null;
    private String mPackCode = null;

    private ResourceMng(Context context) {
        mContext = context;
    }

    public static ResourceMng getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the long-lived singleton holds no reference to the
            // calling activity.
            instance = new ResourceMng(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(int resId, String key) {
        JsonObject pack = getSelectedPack();
        if (pack != null) {
            JsonElement text = pack.get(key);
            // An object or array under the key is not used as text. A JSON number or boolean is
            // returned in its string form.
            if (text != null && text.isJsonPrimitive()) {
                return text.getAsString();
            }
        }
        return mContext.getString(resId);
    }

    public String getSelectedLanguageCode() {
        return getPrefs().getString(SELECTED_CODE, NO_LANGUAGE);
    }

    public void saveSelectedLanguage(String code, String name, int id, String appVersion, String url) {
        getPrefs().edit()
                .putString(SELECTED_CODE, code)
                .putString("selected_language_name", name)
                .putInt("selected_language_id", id)
                .putString("selected_language_app_version", appVersion)
                .putString("selected_language_url", url)
                .apply();
    }

    public synchronized void saveLanguage(String code, String packBody) {
        getPrefs().edit().putString(PACK_PREFIX + code, packBody).apply();
        // Clearing the cached code makes the next getSelectedPack re-read preferences, so a pack
        // saved for the current language takes effect at once.
        mPackCode = null;
    }

    private synchronized JsonObject getSelectedPack() {
        String code = getSelectedLanguageCode();
        // A null mPackCode never equals a code, so the first call, or the first call after
        // saveLanguage, always loads the pack.
        if (!code.equals(mPackCode)) {
            mPackCode = code;
            mPack = null;
            String body = getPrefs().getString(PACK_PREFIX + code, null);
            try {
                JsonElement element = body != null ? JsonParser.parseString(body) : null;
                mPack = element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                mPack = null;
            }
        }
        return mPack;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
