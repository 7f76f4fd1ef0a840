/*
 * Wraps Flurry analytics behind one shared instance: init starts the agent through FlurryConfig,
 * onStart and onStop bracket a session for a context, and logEvent forwards named events. Events
 * are sent only in non-debug builds.
 */
package com.obnono.frankross.analytics;

import android.content.Context;

import com.obnono.frankross.api.request.AppConfig;
import com.obnono.frankross.utils.AppLogger;
import com.flurry.android.FlurryAgent;

import java.util.Map;

public class AnalyticsManager {
    private static final String TAG = AnalyticsManager.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static AnalyticsManager instance;


    private AnalyticsManager() {

    }

    public static AnalyticsManager getInstance() {
        if(instance == null)
            instance = new AnalyticsManager();

        return instance;
    }


    public void init(Context appContext) {
        FlurryConfig.startFlurry(appContext);
    }

    public void onStart(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public void onStop(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public void logEvent(String eventName) {
        // Debug builds skip both the Flurry call and the log line, so nothing is recorded during
        // development.
        if(!AppConfig.IS_DEBUG) {
            FlurryAgent.logEvent(eventName);
            AppLogger.debug(TAG, "Event : " + eventName);
        }
    }

    public void logEvent(String eventName, Map<String, String> params)
    {
        // Same debug gate as the single-argument overload; params go to Flurry as they are.
        if(!AppConfig.IS_DEBUG) {
            FlurryAgent.logEvent(eventName, params);
            AppLogger.debug(TAG, "Event : " + eventName);
        }
    }
}
