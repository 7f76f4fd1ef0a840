/*
 * Places and then cancels an order of two medicines. It then checks that the Pharmacy category
 * lists those medicines with unit price, quantity and total, and that Re-order on the cancelled
 * order copies both lines into the cart. Cancelling is what closes the order, so Re-order fills
 * the cart. Checks go both through screen rows and through the cart read back from the API.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.order.OrderHistoryActivity;
import com.obnono.frankross.ui.pharmacy.PharmacyActivity;
import com.obnono.frankross.ui.prescription.prescriptionmedicines.PrescriptionMedicineActivity;
import com.obnono.frankross.ui.products.pharmaproductdetail.ProductDetailActivity;

import org.junit.Test;

import java.util.Arrays;

/**
 * The medicines ordered before, with their totals, and Re-order, which copies a closed order into
 * the cart and opens it.
 */
public class OrderAgainTest extends CartTestCase {

    @Test
    public void orderedMedicinesAreListedAndReordered() throws Exception {
        String token = signIn();
        // Two lines: variant 1011 with quantity 2 and variant 1041 with quantity 1. The row and
        // cart assertions below depend on these numbers.
        fillCart(token, 1011, 2, 1041, 1);
        long orderId = call("POST", "/cart/checkout", "{}", token).getAsJsonObject("order").get("id").getAsLong();
        call("PUT", "/orders/" + orderId + "/place", "{}", token);
        // A cancel with a reason closes the order before any screen is opened.
        call("PUT", "/orders/" + orderId + "/cancel", "{\"reason\":\"Ordered by mistake\"}", token);

        // Categories → Pharmacy lists them with price, quantity and total
        PharmacyActivity categories = open(PharmacyActivity.class, PharmacyActivity.createIntent(app(), "003", null, 0));
        RecyclerView categoryList = list(categories, R.id.home_container);
        // The category list must show its four rows before the Pharmacy row is looked up by its
        // text.
        waitFor(() -> categoryList.getAdapter().getItemCount() == 4);
        click(row(categories, categoryList, positionOf(categories, categoryList, "Pharmacy")));
        PrescriptionMedicineActivity medicines = open(PrescriptionMedicineActivity.class, nextStarted(categories, PrescriptionMedicineActivity.class));
        RecyclerView recent = list(medicines, R.id.prescription_medicines_recycler_view);
        waitFor(() -> recent.getAdapter().getItemCount() == 2);
        // Row 0 shows the total as well, worked from 2 × ₹22.50 = ₹45.
        assertTrue(texts(row(medicines, recent, 0)).containsAll(Arrays.asList("Paracip 500 Tablet", "₹22.50", "2", "₹45")));
        // Glucomet's row is checked only for unit price and quantity.
        assertTrue(texts(row(medicines, recent, 1)).containsAll(Arrays.asList("Glucomet 500 Tablet", "₹54", "1")));
        click(row(medicines, recent, 1));
        Intent detail = nextStarted(medicines, ProductDetailActivity.class);
        assertEquals("001", detail.getStringExtra("fragment_id"));
        // A medicine row opens the product detail for that line's variant, here 1041.
        assertEquals(1041, detail.getLongExtra("variant_id", 0));
        // The cart action is fired through the toolbar menu. The test only checks that the cart
        // screen is started.
        toolbar(medicines).getMenu().performIdentifierAction(R.id.action_cart, 0);
        nextStarted(medicines, CartActivity.class);

        // Re-order on the cancelled order fills the cart and opens it
        OrderHistoryActivity history = open(OrderHistoryActivity.class, OrderHistoryActivity.createIntent(app(), "001"));
        RecyclerView orders = list(history, R.id.home_container);
        waitFor(() -> rowWith(history, orders, "Order #" + orderId) != null);
        click(rowWith(history, orders, "Order #" + orderId).findViewById(R.id.order_history_re_order_btn));
        // The cart is started with fragment_id "001".
        assertEquals("001", awaitStarted(history, CartActivity.class).getStringExtra("fragment_id"));
        String cart = call("GET", "/cart", null, token).getAsJsonObject("cart").toString();
        // The raw JSON is matched as text, so this depends on the response keeping variant_id,
        // variant_name and quantity in that order. The message prints the whole cart if the check
        // fails.
        assertTrue(cart, cart.contains("\"variant_id\":1011,\"variant_name\":\"Paracip 500 Tablet\",\"quantity\":2")
                && cart.contains("\"variant_id\":1041"));
    }
}
