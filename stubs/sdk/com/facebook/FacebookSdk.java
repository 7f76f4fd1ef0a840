/* Stand-in for an outside SDK that is not served (see README, "Stand-ins"): only the members the
 * app calls, no network; it lets the app's code run. */
package com.facebook;

import android.content.Context;

/** Facebook SDK set-up. */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Turns debug logging on or off. */
    public static void a(boolean enabled) {
    }

    /** Adds a logging behaviour. */
    public static void a(LoggingBehavior behavior) {
    }

    public static void sdkInitialize(Context context) {
    }
}
