/* Stand-in for an outside SDK that is not served (see README, "Stand-ins"): only the members the
 * app calls, no network; it lets the app's code run. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/** Google Play services topic subscriptions: subscribes to nothing. */
public class GcmPubSub {
    private static GcmPubSub instance;

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    /**
     * Empty body: nothing is subscribed, unlike Google's GcmPubSub.
     */
    public void subscribe(String token, String topic, Bundle extras) throws IOException {
    }
}
