/*
 * Wraps one private SharedPreferences file for the whole app: typed getters and savers for
 * booleans, ints and strings, plus object storage that writes values as Gson JSON and reads them
 * back into the requested Type. Every write uses apply, so a read made straight after it sees the
 * new value while the disk write happens in the background.
 */
package com.briviro.asep.radar.live.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's one preference store. Each key keeps one type: boolean, String, int, or an object
 * kept as its Gson JSON string.
 */
public class PreferenceHelper {

    /**
     * All stored data lives under this file name; changing it leaves every earlier value behind.
     */
    private static final String PREFS_NAME = "com.briviro.asep.radar.live.PREFERENCES";
    private static final String KEY_API_FIND_LOCATION = "KEY_API_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        // A key that is missing reads as false.
        return getPreferences(context).getBoolean(key, false);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key was never written.
     */
    public static String getStringKey(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        // A key that is missing reads as 0, which a caller cannot tell apart from a stored 0.
        return getPreferences(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns the object stored under the key, read back as the given type, or null when absent.
     */
    public static <T> T getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        // Saving a null object stores the JSON text "null", which Gson also reads back as null.
        if (json == null) {
            return null;
        }
        // Takes a Type rather than a Class, so generic lists and maps keep their element types;
        // callers build it from a TypeToken subclass.
        return new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(value), context);
    }

    public static String getApiKeyFindLocation(Context context) {
        // A missing key reads as an empty string here, not as null as in getStringKey.
        return getPreferences(context).getString(KEY_API_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR(KEY_API_FIND_LOCATION, apiKey, context);
    }

    public static String getRadarType(Context context) {
        return getPreferences(context).getString(KEY_RADAR_TYPE, "");
    }

    public static void setRadarType(Context context, String radarType) {
        saveStringSPR(KEY_RADAR_TYPE, radarType, context);
    }
}
