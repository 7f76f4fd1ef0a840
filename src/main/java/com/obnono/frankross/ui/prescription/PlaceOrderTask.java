/*
 * Collects cart lines from the details fragment's prescriptionDetails in the background and hands
 * them to the fragment's addToCart on the main thread. The list may be empty when no row has a
 * variant, and addToCart is still called.
 */
package com.obnono.frankross.ui.prescription;

import android.os.AsyncTask;

import com.obnono.frankross.api.model.CartItemRequest;
import com.obnono.frankross.ui.adapters.BaseListAdapter;
import com.obnono.frankross.ui.adapters.PrescriptionDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the prescription's medicine rows into cart lines (variant id and quantity) and adds them
 * to the cart. Rows without a variant are left out; a quantity below 1 orders one.
 */
class PlaceOrderTask extends AsyncTask<Void, Void, List<CartItemRequest>> {

    private final PrescriptionDetailsFragment fragment;

    PlaceOrderTask(PrescriptionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<CartItemRequest> doInBackground(Void... params) {
        List<CartItemRequest> requestCartItems = new ArrayList<>();
        for (BaseListAdapter.ListItem item : fragment.prescriptionDetails) {
            // Example: a row with variantId 0 is skipped; variantId 7 with count 0 becomes
            // quantity 1, and with count 3 becomes quantity 3.
            if (item instanceof PrescriptionDetailsAdapter.DosageItem && ((PrescriptionDetailsAdapter.DosageItem) item).variantId > 0) {
                PrescriptionDetailsAdapter.DosageItem dosageItem = (PrescriptionDetailsAdapter.DosageItem) item;
                CartItemRequest request = new CartItemRequest();
                request.setVariantId(dosageItem.variantId);
                request.setQuantity(Math.max(1, dosageItem.count));
                requestCartItems.add(request);
            }
        }
        return requestCartItems;
    }

    @Override
    protected void onPostExecute(List<CartItemRequest> requestCartItems) {
        // addToCart is called without checking whether the fragment is still attached.
        fragment.addToCart(requestCartItems);
    }
}
