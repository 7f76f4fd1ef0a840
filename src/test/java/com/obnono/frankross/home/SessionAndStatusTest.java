/*
 * Checks two things on HomeActivity: what logging out resets, and how the API status reported at
 * launch becomes a dialog. launch() starts the activity from the package's launch intent and
 * flushes posted work. shown() runs pending fragment transactions so the container's fragment
 * reflects the last navigation. The logout test seeds the cart through direct API calls with the
 * signed-in token before launch, so the badge starts at 2.
 */
package com.obnono.frankross.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.account.AccountFragment;
import com.obnono.frankross.ui.home.HomeActivity;
import com.obnono.frankross.ui.home.HomeFragment;
import com.obnono.frankross.utils.AnalyticsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Log out (name, cart badge and notification count cleared, Home shown), the unread notification
 * count in the drawer, and the API status that asks for an update or blocks the app.
 */
public class SessionAndStatusTest extends ScreenTestCase {

    private HomeActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() runs the activity through create, start and resume; idle() then runs the work
        // posted during startup.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        idle();
        return home;
    }

    private Fragment shown(HomeActivity home) {
        // Without executing pending transactions, a just-committed replacement would not yet be
        // visible to findFragmentById.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(home.getFragmentContainerId());
    }

    /**
     * The texts of the drawer's header and Notifications entry. The drawer stays shut: opening it
     * asks for the count again, and an answer landing after the logout would show it again.
     */
    private List<String> drawerHeaderAndNotifications(HomeActivity home) {
        // Row 0 of the drawer list is the header with the name or the log-in text.
        RecyclerView list = list(home, R.id.base_drawer_list);
        List<String> texts = texts(row(home, list, 0));
        // The Notifications row contributes its label and, when present, its unread count.
        texts.addAll(texts(rowWith(home, list, "Notifications")));
        return texts;
    }

    @Test
    public void logoutClearsTheNameTheCartAndTheNotificationCount() throws Exception {
        String token = signInDemoUser();
        // Two line items of quantity 1 each (variants 1011 and 2011) make the badge read "2".
        call("POST", "/cart/items", "{\"line_items\":[{\"variant_id\":1011,\"quantity\":1},{\"variant_id\":2011,\"quantity\":1}]}", token);
        HomeActivity home = launch();
        waitFor(() -> "2".equals(cartBadge(home)));
        home.showScreen("001");
        assertTrue(shown(home) instanceof AccountFragment);
        waitFor(() -> "Demo User".equals(AnalyticsUtils.getSavedName(app())));
        // The count "5" comes from the demo user's notifications and must disappear after logout.
        waitFor(() -> drawerHeaderAndNotifications(home).containsAll(Arrays.asList("Demo User", "Notifications", "5")));

        // The logout item is invoked through the toolbar menu, the way a tap would trigger it.
        toolbar(home).getMenu().performIdentifierAction(R.id.action_logout, 0);
        waitFor(() -> shown(home) instanceof HomeFragment);
        assertFalse(AnalyticsUtils.isLoggedIn(app()));
        assertEquals("", cartBadge(home));
        List<String> drawer = drawerHeaderAndNotifications(home);
        assertTrue(drawer.toString(), drawer.contains("Log in / Sign up") && !drawer.contains("Demo User"));
        assertFalse(drawer.toString(), drawer.contains("5"));
        // An empty back stack means logout left Home as the root and did not push it on top.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void apiStatusAsksForAnUpdateOrBlocksTheApp() throws Exception {
        // The status is set before launch so the first response carries it.
        server.setApiStatus("EFR:Err:API:DEPRECATED");
        HomeActivity home = launch();
        assertEquals(home.getString(R.string.home_api_deprecated_message), awaitAlert());
        // For a deprecated API the negative button only dismisses the dialog, and the app keeps
        // running.
        pressAlertButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());

        server.setApiStatus("EFR:Err:API:DISCONTINUED");
        HomeActivity blocked = launch();
        waitFor(() -> blocked.getString(R.string.home_api_discontinued_message).equals(alertMessage()));
        // The loop keeps the last AlertDialog still showing, because getShownDialogs also lists
        // the dialog from the first launch.
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            alert = dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : alert;
        }
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // With no negative button and no cancelling, the positive button is the only way out of
        // the dialog.
        assertFalse(shadowOf(alert).isCancelable());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(blocked).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The positive button opens the market listing for this package and finishes the activity.
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
        assertTrue(blocked.isFinishing());
    }
}
