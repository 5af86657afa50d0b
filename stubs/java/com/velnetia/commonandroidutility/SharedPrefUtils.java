/*
 * Stand-in for SharedPrefUtils of the maker's commonandroidutility library, written from this
 * app's calls: string and boolean values in one preferences file named "commonandroidutility".
 */
package com.velnetia.commonandroidutility;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefUtils {

    private static final String PREFS_NAME = "commonandroidutility";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveData(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key was never saved.
     */
    public static String getStringData(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * Returns false when the key was never saved.
     */
    public static boolean getBooleanData(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
