/*
 * Holds a shipping title and amount for one row; view type 67 routes it to ShippingDelegate.
 */
package com.obnono.frankross.ui.viewmodels;

import com.obnono.frankross.ui.adapters.BaseListAdapter;

public class ShippingItem implements BaseListAdapter.ListItem {

    public double shippingAmount;
    public String shippingTitle;

    @Override
    public int getViewType() {
        return 67;
    }
}
