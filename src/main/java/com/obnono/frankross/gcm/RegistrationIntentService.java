package com.obnono.frankross.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.analytics.AnalyticsHelper;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.utils.AppLogger;
import com.obnono.frankross.utils.PreferenceStore;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the GCM token, hands it to analytics and the server, subscribes to topics, then broadcasts
 * "registrationComplete".
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocking network call. It is allowed here because IntentService runs onHandleIntent
            // on a worker thread.
            String token = instanceID.getToken(getString(R.string.gcm_push_notification_sender_id),
                    "GCM", null);
            AppLogger.debug(TAG, "GCM Registration Token received");

            // A null or empty token skips analytics, server registration and topic subscription,
            // but the completion broadcast is still sent.
            if (!TextUtils.isEmpty(token)) {
                // Set the token for analytics.
                AnalyticsHelper.setGcmToken(token);

                // Register the device token with the server
                registerDevice(token);

                // Subscribe to the topics
                subscribeToTopics(token);
            }
        } catch (Exception e) {

        }

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // Sent after success, an empty token or an exception alike, so receivers learn only that
        // the attempt finished.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void registerDevice(String token) {
        final ApiRequestManager apiRequestManager = ApiRequestManager.getInstance(getApplicationContext());

        // Tag for this request, cancelled once the server answers either way.
        final ApiTagged apiRequestCancel = new ApiTagged() {
            @Override
            public String getRequestTag() {
                return "DeviceRegistration";
            }
        };

        apiRequestManager.addRequest(apiRequestCancel);
        // Asynchronous. The push token itself is what gets stored; the server's subscribed-list id
        // is not a token.
        apiRequestManager.registerDevice(new ApiRequestManager.DeviceRegisterListener() {
            @Override
            public void onDeviceRegistered(String subscribedListId) {
                // Remember that the token has been sent to the server.
                PreferenceStore.putBoolean(FrankRossApplication.getAppContext(), "sentTokenToServer", true);

                // Updating the registered token to the preferences as well.
                PreferenceStore.putString(getApplicationContext(), "gcmToken", token);

                apiRequestManager.cancelRequest(apiRequestCancel);
            }

            @Override
            public void onDeviceRegisterFailed() {
                apiRequestManager.cancelRequest(apiRequestCancel);
            }
        }, token, apiRequestCancel);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Topic names get the "/topics/" prefix, e.g. "global" becomes "/topics/global".
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
