/*
 * Wraps Android's debug log behind the debug-build switch, so non-debug builds write nothing
 * through it.
 */
package com.obnono.frankross.utils;

import android.util.Log;

import com.obnono.frankross.api.request.AppConfig;

/**
 * Debug log that writes only in debug builds (AppConfig.IS_DEBUG).
 */
public class AppLogger {

    public static void debug(String tag, String message) {
        if (AppConfig.IS_DEBUG) {
            Log.d(tag, message);
        }
    }
}
