/*
 * Adds nothing to TopSellingProductItem but the overridden view type, so ProductsDelegate draws
 * it.
 */
package com.obnono.frankross.ui.viewmodels;

/**
 * A product card of a category's product list; the same fields as TopSellingProductItem under view
 * type 304, which must stay equal to ProductsDelegate's.
 */
public class ProductsItem extends TopSellingProductItem {

    @Override
    public int getViewType() {
        return 304;
    }
}
