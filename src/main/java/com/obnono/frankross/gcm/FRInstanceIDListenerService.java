package com.obnono.frankross.gcm;

import android.content.Intent;

import com.obnono.frankross.analytics.UserSession;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Play services calls this when the instance ID token changes.
 */
public class FRInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = FRInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // When the token refreshes, start the RegistrationIntentService to register
        // this device again.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Re-registration runs in the background, and resetData runs right after without waiting
        // for it.
        startService(intent);

        resetData();
    }

    /**
     * Clears the stored user, the cart and the notification count on every token refresh.
     */
    private void resetData() {
        // Clearing the stored user and the session on token refresh, as Log out does.
        AnalyticsUtils.clearUserData(getApplicationContext());
        AnalyticsUtils.clearSession(getApplicationContext());
        UserSession.getInstance(getApplicationContext()).clearSession();

        // Resetting the cart.
        ApiRequestManager.getInstance(getApplicationContext()).resetCart();

        // Resetting the notifications count
        ApiRequestManager.getInstance(getApplicationContext()).resetNotificationsCount();
    }
}
