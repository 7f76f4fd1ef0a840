/*
 * Runs two rules of ApiRequestManager against the server's replies, with no screen of its own
 * beyond a bare hosted fragment. The first test sends logins whose owner is a fragment, removes
 * that fragment while one of them is in flight, and checks that its answer never arrives. The
 * second sends the same empty checkout twice, as a guest and then after a login, and checks that
 * each reply takes a different branch. Before each test, the app-wide manager is fetched and the
 * shared tag is registered. The anonymous ErrorListener keeps the last error text from either of
 * its two callbacks.
 */
package com.obnono.frankross.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnono.frankross.api.model.checkout.CartCheckoutRequest;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ErrorListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/**
 * The rules of the API layer: error replies on the paths the manager branches on, and requests
 * dropped with their fragment.
 */
public class ApiRulesTest extends ScreenTestCase {
    /** The screens' request tag, registered for each test. */
    private final ApiTagged tag = () -> "api-test";
    private ApiRequestManager manager;
    /** The last error the ErrorListener was handed. */
    private String errorMessage;

    /**
     * Stores the message from either path, the AlertError's text or the resolved string resource,
     * so a failure can be read the same way whichever callback the manager uses.
     */
    private final ErrorListener errors = new ErrorListener() {
        @Override
        public <T> void showError(AlertError<T> alertError, int statusCode) {
            errorMessage = alertError.getMessage();
        }

        @Override
        public void showErrorMessage(int errorResourceId) {
            errorMessage = app().getString(errorResourceId);
        }
    };

    @Before
    public void registerTag() {
        manager = ApiRequestManager.getInstance(app());
        // Registered before any request, so the requests below that name this tag as their owner
        // can be answered.
        manager.addRequest(tag);
    }

    /**
     * A public static fragment with a bare layout, so it can be hosted and passed to login as both
     * its error listener and its request owner.
     */
    public static class PageFragment extends ErrorHandlingFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    @Test
    public void answersToALeavingFragmentAreDropped() throws Exception {
        PageFragment fragment = new PageFragment();
        HostActivity host = host(fragment);

        // While the fragment lives, its error reply is parsed and shown as its alert.
        manager.login("demo@example.com", "wrong-password", t -> fail(), fragment, fragment);
        assertEquals("The email/mobile number or password is incorrect", awaitAlert());
        ShadowDialog.getLatestDialog().dismiss();

        // One-element arrays, because lambdas capture only effectively final locals but must
        // record the reply.
        String[] dropped = new String[1];
        manager.login("demo@example.com", "demo1234", t -> dropped[0] = t, fragment, fragment);
        // commitNow removes the fragment at once, before this login's reply can come back.
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        String[] live = new String[1];
        // A marker request owned by the registered tag: once it answers, the earlier request, sent
        // first, has had its time to answer too.
        manager.login("demo@example.com", "demo1234", t -> live[0] = t, errors, tag);
        waitFor(() -> live[0] != null);
        // An extra half second of polling, so a late reply to the dropped request would still be
        // caught.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(dropped[0]);
    }

    @Test
    public void errorRepliesTakeTheManagersBranches() throws Exception {
        // Slot 0 holds the error flag and slot 1 the message; a null flag means no reply yet.
        Object[] checkout = new Object[2];
        ApiRequestManager.CartCheckoutNotifier notifier = new ApiRequestManager.CartCheckoutNotifier() {
            @Override
            public void onCartCheckoutSuccess(long id) {
                fail();
            }

            @Override
            public void onCartCheckout(boolean error, String message, int messageId) {
                checkout[0] = error;
                checkout[1] = message;
            }
        };
        // As a guest, the reply comes through onCartCheckout with the error flag false.
        manager.checkOut(new CartCheckoutRequest(), notifier, errors, tag);
        waitFor(() -> checkout[0] != null);
        assertEquals(false, checkout[0]);
        assertEquals("Unable to checkout the order", checkout[1]);
        String[] token = new String[1];
        // After this login, the same empty request gets the other branch: the flag is true and the
        // message is the server's empty-cart text.
        manager.login("9876543210", "demo1234", t -> token[0] = t, errors, tag);
        waitFor(() -> token[0] != null);
        // Cleared, so the wait below holds until the second reply has arrived.
        checkout[0] = null;
        manager.checkOut(new CartCheckoutRequest(), notifier, errors, tag);
        waitFor(() -> checkout[0] != null);
        assertEquals(true, checkout[0]);
        assertEquals("Your cart is empty", checkout[1]);
    }
}
