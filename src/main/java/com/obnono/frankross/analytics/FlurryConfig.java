/*
 * Turns off Flurry's own logging, then initializes the agent with the application key.
 */
package com.obnono.frankross.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryConfig {
    public static void startFlurry(Context ctx) {
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(ctx, "YOUR_FLURRY_API_KEY");
    }
}
