/* Stand-in for an outside SDK that is not served (see README, "Stand-ins"): only the members the
 * app calls, no network; it lets the app's code run. */
package com.facebook;

import android.content.Context;

/** Facebook SDK initialisation entry. */
public final class l {
    private l() {
    }

    public static void a(Context context) {
    }
}
