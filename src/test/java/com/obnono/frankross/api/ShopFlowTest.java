package com.obnono.frankross.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnono.frankross.api.model.checkout.CartCheckoutRequest;
import com.obnono.frankross.api.model.order.OrderRequest;
import com.obnono.frankross.api.request.ApiRequestManager;
import com.obnono.frankross.ui.adapters.CartItemsAdapter;
import com.obnono.frankross.ui.adapters.OrderHistoryAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.obnono.frankross.utils.PreferenceStore;

import org.junit.Test;

import java.util.List;

/**
 * Issue 5's done-when: sign in, add to the cart, check out, place the order and find it in the
 * history, each answer parsed (its rows built) and handed to the screens' listener.
 */
public class ShopFlowTest extends ApiTestCase {

    @Test
    public void signedInUserOrdersAndSeesTheOrderInHistory() throws Exception {
        String[] token = new String[1];
        manager.login("demo@example.com", "demo1234", t -> token[0] = t, errors, tag);
        waitFor(() -> token[0] != null || errorMessage != null);
        assertEquals(token[0], PreferenceStore.getString(app(), "accessToken"));
        // The follow-up user-info request saves the signed-in user.
        waitFor(() -> !AnalyticsUtils.getUserId(app()).isEmpty() || errorMessage != null);
        assertEquals("demo@example.com", manager.getUserProfile().email);

        boolean[] added = new boolean[1];
        manager.addItemToCart(2011, 2, new ApiRequestManager.ActionResultNotifier() {
            @Override
            public void onSuccess() {
                added[0] = true;
            }

            @Override
            public void onFailure() {
                errorMessage = "no cart in the answer";
            }
        }, errors, tag);
        waitFor(() -> added[0] || errorMessage != null);
        assertEquals("1", manager.getCartCountText());

        Object[] rows = new Object[1];
        manager.loadCartItems(items -> rows[0] = items, errors, tag);
        waitFor(() -> rows[0] != null || errorMessage != null);
        CartItemsAdapter.ProductData line = (CartItemsAdapter.ProductData) ((List<?>) rows[0]).get(0);
        assertTrue(line.productNameText, line.productNameText.startsWith("Aloe Soft Moisturiser"));
        assertEquals(2, line.quantity);

        long[] orderId = new long[1];
        manager.checkOut(new CartCheckoutRequest(), new ApiRequestManager.CartCheckoutNotifier() {
            @Override
            public void onCartCheckoutSuccess(long id) {
                orderId[0] = id;
            }

            @Override
            public void onCartCheckout(boolean error, String message, int messageId) {
                errorMessage = message;
            }
        }, errors, tag);
        waitFor(() -> orderId[0] != 0 || errorMessage != null);
        assertEquals("", manager.getCartCountText());

        boolean[] placed = new boolean[1];
        manager.placeOrder(orderId[0], new OrderRequest(), () -> placed[0] = true, errors, tag);
        waitFor(() -> placed[0] || errorMessage != null);

        Object[] history = new Object[1];
        manager.fetchOrderList(1, 10, (items, pageInfo) -> history[0] = items, errors, tag);
        waitFor(() -> history[0] != null || errorMessage != null);
        List<?> orders = (List<?>) history[0];
        assertEquals(1, orders.size());
        assertEquals(orderId[0], ((OrderHistoryAdapter.OrderHistoryItem) orders.get(0)).order.getOrderId());
        assertNull(errorMessage);
    }
}
