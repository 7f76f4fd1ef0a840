/* Stand-in for an outside SDK that is not served in a form the app can use (see README,
 * "Stand-ins"): only the members the app calls, no network; it lets the app's code run. */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

/** Flurry analytics: sends nothing. */
public final class FlurryAgent {
    /**
     * Every body is empty, so no session or event is recorded, unlike the Flurry SDK.
     */
    private FlurryAgent() {
    }

    /** Turns the SDK's own logging on or off. */
    public static void setLogEnabled(boolean enabled) {
    }

    /** Starts the SDK with an API key. */
    public static void init(Context context, String key) {
    }

    /** Starts a session. */
    public static void onStartSession(Context context) {
    }

    /** Ends a session. */
    public static void onEndSession(Context context) {
    }

    /** Logs an event. */
    public static void logEvent(String event) {
    }

    /** Logs an event with its parameters. */
    public static void logEvent(String event, Map<String, String> parameters) {
    }
}
