package com.obnono.frankross.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnono.frankross.api.model.RegistrationModels.RegistrationResponse;
import com.obnono.frankross.api.model.SocialLoginModels.SocialLoginRequest;
import com.obnono.frankross.api.model.SocialLoginModels.SocialLoginUser;
import com.obnono.frankross.api.model.UserUpdateModels.UserUpdateRequest;
import com.obnono.frankross.api.model.checkout.CartCheckoutRequest;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.api.request.ApiTagged;
import com.obnono.frankross.data.db.CartItemQuantityTask;
import com.obnono.frankross.data.db.CartItemQuantityTaskFactory;
import com.obnono.frankross.data.db.model.Suggestion;
import com.obnono.frankross.testing.HostActivity;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.adapters.CartItemsAdapter;
import com.obnono.frankross.ui.common.AlertError;
import com.obnono.frankross.ui.common.ErrorHandlingFragment;
import com.obnono.frankross.ui.common.ErrorListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Issue 3's rules of the API layer: error replies on the paths the manager branches on, requests
 * dropped with their fragment, and the guest cart kept on the device.
 */
public class ApiRulesTest extends ScreenTestCase {
    /** The screens' request tag, registered for each test. */
    private final ApiTagged tag = () -> "api-test";
    private ApiRequestManager manager;
    /** The last error the ErrorListener was handed. */
    private String errorMessage;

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
        manager.addRequest(tag);
    }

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

        String[] dropped = new String[1];
        manager.login("demo@example.com", "demo1234", t -> dropped[0] = t, fragment, fragment);
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        String[] live = new String[1];
        manager.login("demo@example.com", "demo1234", t -> live[0] = t, errors, tag);
        waitFor(() -> live[0] != null);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(dropped[0]);
    }

    @Test
    public void errorRepliesTakeTheManagersBranches() throws Exception {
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
        manager.checkOut(new CartCheckoutRequest(), notifier, errors, tag);
        waitFor(() -> checkout[0] != null);
        assertEquals(false, checkout[0]);
        assertEquals("Unable to checkout the order", checkout[1]);
        String[] token = new String[1];
        manager.login("9876543210", "demo1234", t -> token[0] = t, errors, tag);
        waitFor(() -> token[0] != null);
        checkout[0] = null;
        manager.checkOut(new CartCheckoutRequest(), notifier, errors, tag);
        waitFor(() -> checkout[0] != null);
        assertEquals(true, checkout[0]);
        assertEquals("Your cart is empty", checkout[1]);

        String[] social = new String[1];
        ApiRequestManager.CartItemMessageListener socialListener = new ApiRequestManager.CartItemMessageListener() {
            @Override
            public void onError(String errorMessage) {
                social[0] = "error " + errorMessage;
            }

            @Override
            public void onCancelled(String cancelReason) {
                social[0] = "401 " + cancelReason;
            }

            @Override
            public void onRegistrationRequired(String mobileNumber) {
                social[0] = "403 " + mobileNumber;
            }

            @Override
            public void onSuccess(String successMessage) {
                social[0] = "signed in";
            }
        };
        SocialLoginUser socialUser = new SocialLoginUser();
        socialUser.setSocialLoginProvider("google");
        socialUser.setSocialLoginUid("g-42");
        socialUser.setSocialAuthToken("g-token");
        SocialLoginRequest socialLogin = new SocialLoginRequest();
        socialLogin.setUser(socialUser);
        manager.socialLogin(socialLogin, socialListener, errors, tag);
        waitFor(() -> social[0] != null);
        assertEquals("401 Please complete your registration", social[0]);

        // Registered but the phone not yet verified: the login asks for the OTP of that number.
        UserUpdateRequest.UserUpdateInfo newUser = new UserUpdateRequest.UserUpdateInfo();
        newUser.setEmail("asha@example.com");
        newUser.setPrimaryPhone("9000000042");
        newUser.setSocialLoginProvider("google");
        newUser.setSocialLoginUid("g-42");
        newUser.setSocialAuthToken("g-token");
        UserUpdateRequest register = new UserUpdateRequest();
        register.setUser(newUser);
        boolean[] registered = new boolean[1];
        manager.registerSocialUser(register, new ApiRequestManager.RegisterResultListener() {
            @Override
            public void onRegisterSuccess(RegistrationResponse successResponse) {
                registered[0] = true;
            }

            @Override
            public void onRegisterError(RegistrationResponse errorResponse) {
                fail(errorResponse.getMessage());
            }
        }, errors, tag);
        waitFor(() -> registered[0]);
        social[0] = null;
        manager.socialLogin(socialLogin, socialListener, errors, tag);
        waitFor(() -> social[0] != null);
        assertEquals("403 9000000042", social[0]);
    }

    private void saveSearch(long variantId) {
        Suggestion search = new Suggestion();
        search.setVariantId(variantId);
        search.setName("search " + variantId);
        new CartItemQuantityTask(app(), CartItemQuantityTaskFactory.createInsertRequest(search)).execute();
    }

    @Test
    public void guestCartIsKeptOnTheDeviceUntilSignIn() throws Exception {
        int[] successes = new int[1];
        ApiRequestManager.ActionResultNotifier added = new ApiRequestManager.ActionResultNotifier() {
            @Override
            public void onSuccess() {
                successes[0]++;
            }

            @Override
            public void onFailure() {
                fail();
            }
        };
        manager.addItemToCart(2011, 2, added, errors, tag);
        manager.addItemToCart(2021, 1, added, errors, tag);
        waitFor(() -> successes[0] == 2);
        assertEquals("2", manager.getCartCountText());

        // The server prices the stored lines into the guest's cart rows.
        Object[] rows = new Object[1];
        manager.loadCartItems(items -> rows[0] = items, errors, tag);
        waitFor(() -> rows[0] != null || errorMessage != null);
        assertEquals(2, ((List<?>) rows[0]).stream().filter(row -> row instanceof CartItemsAdapter.ProductData).count());

        boolean[] removed = new boolean[1];
        manager.removeCartItem(2021, new ApiRequestManager.CartItemsUpdatedListener() {
            @Override
            public void onCartEmpty() {
                removed[0] = true;
            }

            @Override
            public void onCartItems(List cartItems) {
                fail();
            }
        }, errors, tag);
        waitFor(() -> removed[0]);
        assertEquals("1", manager.getCartCountText());
        int[] quantity = {-1};
        manager.fetchCartItemQuantity(2011, q -> quantity[0] = q);
        waitFor(() -> quantity[0] == 2);

        // 52 clears the recent searches and leaves the guest cart.
        saveSearch(1011);
        store(cb -> CartItemQuantityTaskFactory.createRequest(cb, (byte) 52));
        assertTrue(((List<?>) store(CartItemQuantityTaskFactory::createReadRequest)).isEmpty());
        assertEquals(1, ((List<?>) store(CartItemQuantityTaskFactory::getCartItems)).size());

        // Signing in moves the guest cart to the server, then 53 clears it on the device only.
        saveSearch(1021);
        String[] token = new String[1];
        manager.login("demo@example.com", "demo1234", t -> token[0] = t, errors, tag);
        waitFor(() -> token[0] != null);
        waitFor(() -> ((List<?>) store(CartItemQuantityTaskFactory::getCartItems)).isEmpty());
        assertEquals(1, ((List<?>) store(CartItemQuantityTaskFactory::createReadRequest)).size());
        rows[0] = null;
        manager.loadCartItems(items -> rows[0] = items, errors, tag);
        waitFor(() -> rows[0] != null || errorMessage != null);
        CartItemsAdapter.ProductData line = (CartItemsAdapter.ProductData) ((List<?>) rows[0]).get(0);
        assertEquals(2011, line.timestamp);
        assertEquals(2, line.quantity);
        assertNull(errorMessage);
    }
}
