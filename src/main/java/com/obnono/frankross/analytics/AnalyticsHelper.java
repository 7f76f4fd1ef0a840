/*
 * Static entry points for the feedback SDK: a key constant, a token setter and two screen hooks
 * that take an activity. Every method body is empty, so calls in any order, and with null
 * arguments, do nothing.
 */
package com.obnono.frankross.analytics;

import android.app.Activity;

/**
 * Feedback SDK (Apptentive) settings and events. Its stand-in takes registration only, so the
 * token and the screen events below go nowhere yet.
 */
public class AnalyticsHelper {
    /**
     * Placeholder, like the Flurry key in FlurryConfig.
     */
    public static final String APPTENTIVE_KEY = "YOUR_APPTENTIVE_KEY";

    /**
     * The push token for the feedback SDK's notifications.
     */
    public static void setGcmToken(String token) {
    }

    public static void trackWalletScreen(Activity activity) {
    }

    public static void logScreenView(Activity activity) {
    }
}
