/* Stand-in for an outside SDK that is not served (see README, "Stand-ins"): only the members the
 * app calls, no network; it lets the app's code run. */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/** Google Play services instance id: makes the push token on this device, once per sender and scope. */
public class InstanceID {
    private static InstanceID instance;
    private final String id = UUID.randomUUID().toString();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /**
     * Built locally and never throws, unlike Google's InstanceID, which fetches tokens from its
     * servers.
     */
    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        return id + ":" + scope + ":" + senderId;
    }
}
