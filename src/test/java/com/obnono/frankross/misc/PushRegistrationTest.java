/*
 * Runs the push registration path by hand. The token-refresh listener is created and called
 * directly. The service intent it queues is then taken from the shadow application and handled
 * synchronously. The outcome is read from the preferences and from a local broadcast. The receiver
 * is registered before anything starts, so the completion broadcast cannot be missed.
 */
package com.obnono.frankross.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.BackendTestCase;
import com.obnono.frankross.gcm.FRInstanceIDListenerService;
import com.obnono.frankross.gcm.RegistrationIntentService;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.PreferenceStore;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A token refresh signs the user out and starts the registration, which registers the device's
 * push token with the server, keeps that token under "gcmToken" and broadcasts
 * "registrationComplete".
 */
public class PushRegistrationTest extends BackendTestCase {

    @Test
    public void tokenRefreshRegistersTheDevice() throws Exception {
        final AtomicBoolean completed = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.set(true);
            }
        }, new IntentFilter("registrationComplete"));
        signInDemoUser();
        // A saved name lets the check below prove that the refresh clears it.
        AnalyticsUtils.saveUserName(app(), "Demo User");

        Robolectric.buildService(FRInstanceIDListenerService.class).create().get().onTokenRefresh();
        // the user is plainly signed out
        assertFalse(AnalyticsUtils.isLoggedIn(app()));
        assertEquals("", AnalyticsUtils.getSavedName(app()));
        // Robolectric records started services without running them, so the registration intent is
        // fetched here and run below.
        Intent registration = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        // The expected token is asked from InstanceID with the app's sender id and the GCM scope,
        // then compared with what the preferences hold.
        String token = InstanceID.getInstance(app()).getToken(app().getString(R.string.gcm_push_notification_sender_id), "GCM", null);
        waitFor(() -> token.equals(PreferenceStore.getString(app(), "gcmToken")));
        // LocalBroadcastManager delivers on the main looper, so the broadcast arrived while
        // waitFor idled it.
        assertTrue(completed.get());
    }
}
