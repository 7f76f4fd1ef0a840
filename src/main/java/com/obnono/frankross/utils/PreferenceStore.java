/*
 * Gives static typed get and put access to the app-wide default SharedPreferences. Every call
 * opens the preferences again, so callers only need some Context of the app and there is no setup
 * or call order to follow.
 */
package com.obnono.frankross.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. A missing string reads as "", a missing
 * int as 0 and a missing boolean as false.
 */
public class PreferenceStore {

    private static SharedPreferences getPreferences(Context context) {
        // The default preferences are per app, not per Context, so an activity and the application
        // context read and write the same values.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a get right
        // after the put already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * All keys share one editor and one apply, so they are removed together; an empty keys array
     * just applies an empty edit.
     */
    public static void remove(Context context, String... keys) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
