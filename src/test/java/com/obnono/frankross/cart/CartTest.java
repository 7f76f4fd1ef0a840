/*
 * Drives the cart screen against the server's cart and confirms each change by reading the cart
 * back over the API. Lines added through fillCart must appear as rows. The quantity picker, the
 * coupon field and the delete icon must each change the server cart, and quantityOf or the
 * promotions array is polled until that change shows. A second test recreates the activity while
 * the picker is open, and a third removes the only line to reach the empty view.
 */
package com.obnono.frankross.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.obnono.frankross.R;
import com.obnono.frankross.ui.cart.CartActivity;
import com.obnono.frankross.ui.customviews.NumberPickerWidget;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

/**
 * The cart's lines, quantity, removal and coupons.
 */
public class CartTest extends CartTestCase {

    /**
     * Scans the server cart's line_items for the variant and returns its quantity, or 0 when the
     * line is absent, which is how the removal checks see a deleted line.
     */
    private int quantityOf(String token, long variantId) throws Exception {
        JsonArray lines = call("GET", "/cart", null, token).getAsJsonObject("cart").getAsJsonArray("line_items");
        for (int i = 0; i < lines.size(); i++) {
            JsonObject line = lines.get(i).getAsJsonObject();
            if (line.get("variant_id").getAsLong() == variantId) {
                return line.get("quantity").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void viewChangeQuantityCouponsAndRemove() throws Exception {
        String token = signInDemoUser();
        // Id and quantity pairs: variant 1011 ×2, 2032 ×1 and 1021 ×1.
        fillCart(token, 1011, 2, 2032, 1, 1021, 1);
        CartActivity activity = openCart();
        RecyclerView list = list(activity, R.id.cart_recycler_view);
        assertNotNull(rowWith(activity, list, "Paracip 500 Tablet"));
        // a line on promotion shows the promotional unit price
        assertEquals(Arrays.asList("Ibufen 400 Tablet", "15 tablets 1 strip Strip", "₹34", "1", "₹34"),
                texts(rowWith(activity, list, "Ibufen 400 Tablet")));
        assertNotNull(rowWith(activity, list, "Herbal Shine Shampoo - "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_place_order_btn).getVisibility());

        // the picker on the Paracip line sets 3
        click(rowWith(activity, list, "Paracip 500 Tablet").findViewById(R.id.cart_list_item_product_amount_tv));
        // The picker dialog is found under the tag "CartFragment", not under a name of its own.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CartFragment");
        ((NumberPickerWidget) picker.getDialog().findViewById(R.id.cart_quantity_picker_dialog_number_picker)).setValue(3);
        picker.getDialog().findViewById(R.id.cart_quantity_picker_dialog_done_btn).performClick();
        // Polls the server until the line goes from 2 to 3, since the update is asynchronous.
        waitFor(() -> quantityOf(token, 1011) == 3);

        // an unknown code is refused with the server's message, a valid one is applied
        View couponRow = couponRow(activity, list);
        ((EditText) couponRow.findViewById(R.id.cart_enter_coupon_code_et)).setText("NOSUCHCODE");
        couponRow.findViewById(R.id.cart_enter_coupon_code_apply_btn).performClick();
        assertTrue(awaitAlert().contains("not valid"));
        // Closing the alert first, so the coupon row below is used with no dialog on top.
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // Looked up again by content, because a RecyclerView may rebind or recycle rows after the
        // list changes.
        couponRow = couponRow(activity, list);
        ((EditText) couponRow.findViewById(R.id.cart_enter_coupon_code_et)).setText("HEALTH10");
        couponRow.findViewById(R.id.cart_enter_coupon_code_apply_btn).performClick();
        // The server cart's first promotion must carry the code; only after that is the "You save"
        // row awaited on screen.
        waitFor(() -> "HEALTH10".equals(call("GET", "/cart", null, token).getAsJsonObject("cart")
                .getAsJsonArray("promotions").get(0).getAsJsonObject().getAsJsonObject("coupon").get("code").getAsString()));
        waitFor(() -> rowWith(activity, list, "You save") != null);

        // removing the shampoo leaves the tablets
        rowWith(activity, list, "Herbal Shine Shampoo - ").findViewById(R.id.cart_list_item_product_delete_iv).performClick();
        // The server is checked first, then the screen, so the row's disappearance reflects the
        // server's removal.
        waitFor(() -> quantityOf(token, 2032) == 0);
        waitFor(() -> rowWith(activity, list, "Herbal Shine Shampoo - ") == null);
        assertNotNull(rowWith(activity, list, "Paracip 500 Tablet"));
    }

    @Test
    public void quantityPickerOpenWhenTheScreenIsRecreatedStillSetsTheQuantity() throws Exception {
        String token = signInDemoUser();
        fillCart(token, 1011, 2, 2032, 1);
        CartActivity activity = openCart();
        click(rowWith(activity, list(activity, R.id.cart_recycler_view), "Paracip 500 Tablet").findViewById(R.id.cart_list_item_product_amount_tv));
        // The picker stays open across recreation and still shows the line's current quantity, 2.
        CartActivity recreated = recreate(activity);
        DialogFragment picker = (DialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("CartFragment");
        NumberPickerWidget quantity = (NumberPickerWidget) picker.getDialog().findViewById(R.id.cart_quantity_picker_dialog_number_picker);
        assertEquals(2, quantity.getValue());
        quantity.setValue(3);
        picker.getDialog().findViewById(R.id.cart_quantity_picker_dialog_done_btn).performClick();
        waitFor(() -> quantityOf(token, 1011) == 3);
        // The other line is untouched at 1, so the restored picker changed only its own line.
        assertEquals(1, quantityOf(token, 2032));
    }

    @Test
    public void emptiedCartShowsEmptyView() throws Exception {
        String token = signInDemoUser();
        fillCart(token, 2011, 1);
        // Opened directly rather than through openCart, and then waits for the named row.
        CartActivity activity = open(CartActivity.class, CartActivity.createIntent(app(), "001"));
        RecyclerView list = list(activity, R.id.cart_recycler_view);
        waitFor(() -> rowWith(activity, list, "Aloe Soft Moisturiser - ") != null);
        rowWith(activity, list, "Aloe Soft Moisturiser - ").findViewById(R.id.cart_list_item_product_delete_iv).performClick();
        waitFor(() -> activity.findViewById(R.id.cart_empty_view_linLyt).getVisibility() == View.VISIBLE);
        // The empty view replaces every row, the coupon row included, so the adapter holds 0
        // items.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.cart_place_order_btn).getVisibility());
        assertNull(rowWith(activity, list, "Aloe Soft Moisturiser - "));
    }

    /**
     * Finds the row that holds the coupon field by its content, because its index depends on how
     * many lines the cart has.
     */
    private View couponRow(CartActivity activity, RecyclerView list) {
        return row(activity, list, position(activity, list, row -> row.itemView.findViewById(R.id.cart_enter_coupon_code_et) != null));
    }
}
