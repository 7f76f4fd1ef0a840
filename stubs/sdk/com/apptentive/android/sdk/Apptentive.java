/* Stand-in for an outside SDK that is not served in a form the app can use (see README,
 * "Stand-ins"): only the members the app calls, no network; it lets the app's code run. */
package com.apptentive.android.sdk;

import android.app.Application;

/** Apptentive feedback SDK: registration only. */
public final class Apptentive {
    private Apptentive() {
    }

    /**
     * Empty body in this stub, unlike Apptentive, which starts its SDK.
     */
    public static void register(Application application, String apiKey) {
    }
}
