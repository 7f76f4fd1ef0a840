/*
 * Shared setup for the cart, checkout and order screens. It signs the demo user in over the API,
 * writes the cart lines straight to the server, and then opens the cart screen once its rows have
 * loaded.
 */
package com.obnono.frankross.cart;

import android.support.v7.widget.RecyclerView;

import com.obnono.frankross.R;
import com.obnono.frankross.testing.ScreenTestCase;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.utils.AnalyticsUtils;

/**
 * Helpers for the cart, checkout, order and prescription screens: a signed-in user with a filled
 * cart, shown.
 */
public abstract class CartTestCase extends ScreenTestCase {

    /** Signs the demo user in and keeps the user id, as the login screen does. */
    protected String signIn() throws Exception {
        String token = signInDemoUser();
        // The id is taken from the server's /users/me reply, so screens that read the saved id see
        // the signed-in user.
        AnalyticsUtils.saveUserId(app(), call("GET", "/users/me", null, token).getAsJsonObject("user").get("id").getAsString());
        return token;
    }

    /** Opens the cart screen and waits for its lines. */
    protected CartActivity openCart() throws Exception {
        CartActivity cart = open(CartActivity.class, CartActivity.createIntent(app(), "001"));
        RecyclerView lines = list(cart, R.id.cart_recycler_view);
        // Waits for at least one row, so this only suits a cart that has already been filled; an
        // empty cart would never pass the wait.
        waitFor(() -> lines.getAdapter().getItemCount() > 0);
        return cart;
    }

    /** Puts the given variants (id, quantity pairs) into the signed-in user's cart. */
    protected void fillCart(String token, long... idAndQuantity) throws Exception {
        StringBuilder items = new StringBuilder();
        // Reads the varargs as pairs, e.g. (1011, 2, 2032, 1) gives
        // {"variant_id":1011,"quantity":2},{"variant_id":2032,"quantity":1}; an odd count throws
        // at idAndQuantity[i + 1].
        for (int i = 0; i < idAndQuantity.length; i += 2) {
            items.append(i == 0 ? "" : ",").append("{\"variant_id\":").append(idAndQuantity[i])
                    .append(",\"quantity\":").append(idAndQuantity[i + 1]).append("}");
        }
        // All the lines go in one POST, with the user's token.
        call("POST", "/cart/items", "{\"line_items\":[" + items + "]}", token);
    }
}
