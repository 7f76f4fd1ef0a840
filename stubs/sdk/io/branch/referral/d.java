/* Stand-in for an outside SDK that is not served (see README, "Stand-ins"): only the members the
 * app calls, no network; it lets the app's code run. */
package io.branch.referral;

import android.content.Context;

/** Branch referral session holder. */
public final class d {
    private static d instance;

    private d() {
    }

    /** Returns the session object, made on the first call. */
    public static d c(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }
}
