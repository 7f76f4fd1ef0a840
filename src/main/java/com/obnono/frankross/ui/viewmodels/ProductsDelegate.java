/*
 * Reuses TopSellingProductDelegate's binding and holder unchanged, registering them under view
 * type 304.
 */
package com.obnono.frankross.ui.viewmodels;

/**
 * Draws ProductsItem cards with the top-selling product card (taps report the card or its
 * add-to-cart view).
 */
public class ProductsDelegate extends TopSellingProductDelegate {

    @Override
    public int getViewType() {
        return 304;
    }
}
