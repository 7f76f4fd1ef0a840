/*
 * Covers a guest's cart, whose lines live in the device store and not on the server. Tapping a
 * line must open its product with the right page id, an empty coupon code must raise an alert, and
 * a guest's code must require a login first. After the login, the store is emptied, the lines are
 * on the server and the code is applied. The cart's ActivityController is paused, stopped and
 * restarted around the login, as the system would do, and the login result is delivered to the
 * cart by hand. Remove and the clear button are then checked on the applied coupon.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.data.db.CartItemQuantityTaskFactory;
import com.obnono.frankross.ui.account.login.LogInActivity;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * A cart line opens its product, and coupons for a guest: the coupon waits for the login and
 * is then applied by itself; Remove and ✕ clear it.
 */
public class GuestCartTest extends CartTestCase {

    /**
     * Saved only in the device store through CartItemQuantityTaskFactory, with no token, so it is
     * a guest's line.
     */
    private void putInGuestCart(long variantId, int quantity) throws Exception {
        CartItemRequest item = new CartItemRequest();
        item.setVariantId(variantId);
        item.setQuantity(quantity);
        store(cb -> CartItemQuantityTaskFactory.saveCartItem(cb, item));
    }

    private View couponRow(CartActivity activity, RecyclerView list) {
        // The coupon row is found by its field, because its position depends on how many lines the
        // cart has.
        return row(activity, list, position(activity, list, row -> row.itemView.findViewById(R.id.cart_enter_coupon_code_et) != null));
    }

    private String couponButton(CartActivity activity, RecyclerView list) {
        // The button's label is read to tell Apply from Remove, as the same button does both.
        return ((Button) couponRow(activity, list).findViewById(R.id.cart_enter_coupon_code_apply_btn)).getText().toString();
    }

    @Test
    public void linesOpenTheirProductsAndTheCouponIsAppliedAfterLogin() throws Exception {
        putInGuestCart(2011, 2);
        putInGuestCart(1011, 1);
        // Built through a controller, so the test can move the activity through stop and restart
        // around the login.
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class, CartActivity.createIntent(app(), "001")).setup();
        CartActivity cart = controller.get();
        RecyclerView list = list(cart, R.id.cart_recycler_view);
        waitFor(() -> rowWith(cart, list, "Paracip 500 Tablet") != null && rowWith(cart, list, "Aloe Soft Moisturiser - ") != null);

        // a line opens its product, a medicine as "001", another product as "002"
        click(rowWith(cart, list, "Paracip 500 Tablet"));
        Intent medicine = nextStarted(cart, ProductDetailActivity.class);
        assertEquals("001", medicine.getStringExtra("fragment_id"));
        // The variant id travels with the intent, beside the page id.
        assertEquals(1011, medicine.getLongExtra("variant_id", 0));
        click(rowWith(cart, list, "Aloe Soft Moisturiser - "));
        Intent other = nextStarted(cart, ProductDetailActivity.class);
        assertEquals("002", other.getStringExtra("fragment_id"));
        assertEquals(2011, other.getLongExtra("variant_id", 0));

        // no code, an alert; a guest's code first needs a login
        click(couponRow(cart, list).findViewById(R.id.cart_enter_coupon_code_apply_btn));
        // With no code typed, Apply only raises the please-enter alert.
        confirmAlert(cart.getString(R.string.cart_coupon_code_please_enter_msg));
        ((EditText) couponRow(cart, list).findViewById(R.id.cart_enter_coupon_code_et)).setText("HEALTH10");
        click(couponRow(cart, list).findViewById(R.id.cart_enter_coupon_code_apply_btn));
        // A guest's code raises the login prompt and then starts LogInActivity.
        confirmAlert(cart.getString(R.string.cart_login_coupon_code_apply_msg));
        Intent loginIntent = nextStarted(cart, LogInActivity.class);
        // Stopped as it would be behind the login screen.
        controller.pause().stop();

        LogInActivity login = open(LogInActivity.class, loginIntent);
        type(login, R.id.log_in_email_or_mobile_et, "demo@example.com");
        type(login, R.id.log_in_password_et, "demo1234");
        click(login, R.id.log_in_btn);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The guest store is emptied once the login succeeds.
        waitFor(() -> ((List<?>) store(CartItemQuantityTaskFactory::getCartItems)).isEmpty());

        // Back on the cart, the guest's lines are the user's and the code is applied
        shadowOf(cart).receiveResult(loginIntent, Activity.RESULT_OK, null);
        controller.restart().resume();
        waitFor(() -> rowWith(cart, list, "You save") != null);
        // A separate sign-in, only to get a token for reading the server cart.
        String token = signInDemoUser();
        String serverCart = call("GET", "/cart", null, token).getAsJsonObject("cart").toString();
        assertTrue(serverCart, serverCart.contains("\"code\":\"HEALTH10\",\"status\":\"applied\"") && serverCart.contains("\"variant_id\":1011"));
        assertEquals(cart.getString(R.string.remove), couponButton(cart, list));

        // Remove takes the coupon off; ✕ empties a typed code
        click(couponRow(cart, list).findViewById(R.id.cart_enter_coupon_code_apply_btn));
        // After Remove, the discount row is gone and the button reads Apply again.
        waitFor(() -> rowWith(cart, list, "You save") == null && cart.getString(R.string.apply).equals(couponButton(cart, list)));
        assertEquals(0, call("GET", "/cart", null, token).getAsJsonObject("cart").getAsJsonArray("promotions").size());
        EditText code = (EditText) couponRow(cart, list).findViewById(R.id.cart_enter_coupon_code_et);
        code.setText("WELCOME50");
        // The clear button empties a typed code that has not been applied.
        click(couponRow(cart, list).findViewById(R.id.cart_enter_coupon_code_clear_txt_btn));
        assertEquals("", code.getText().toString());
    }
}
