/*
 * Sets up process-wide services when the app process starts. onCreate first stores the Application
 * in a static field so that getAppContext works from anywhere. It then starts the Branch referral
 * SDK, the analytics helpers, Apptentive and AppConfig, in that order.
 */
package com.obnono.frankross;

import android.app.Application;
import android.content.Context;

import com.apptentive.android.sdk.Apptentive;
import com.obnono.frankross.api.request.AppConfig;
import com.obnono.frankross.analytics.AnalyticsHelper;
import com.obnono.frankross.analytics.AnalyticsManager;
import com.obnono.frankross.utils.AnalyticsUtils;

import io.branch.referral.Branch;

public class FrankRossApplication extends Application {

    /**
     * Null until onCreate runs, so getAppContext throws a NullPointerException if it is called
     * before then.
     */
    public static FrankRossApplication instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the init calls below, so code run from them can already use
        // getAppContext.
        instance = this;

        // Branch referral SDK setup
        Branch.getAutoInstance(this);

        AnalyticsUtils.init(this);

        AnalyticsManager.getInstance().init(getApplicationContext());

        Apptentive.register(this, AnalyticsHelper.APPTENTIVE_KEY);

        // Initializes AppConfig
        AppConfig.init();

    }
}
