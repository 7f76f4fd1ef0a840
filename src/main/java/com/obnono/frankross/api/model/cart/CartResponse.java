/*
 * Parses the cart reply into the nested api.model CartResponse. After parsing, ApiRequest calls
 * buildUiItems, which fills the screen rows through CartRows.build.
 */
package com.obnono.frankross.api.model.cart;

import com.obnono.frankross.api.model.CartRows;
import com.obnono.frankross.api.model.UiListSource;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's cart reply, {"cart":{…}}, with the cart screen rows built from it.
 */
public class CartResponse implements UiListSource {
    /**
     * Null when the reply has no "cart"; the rows then stay null as well.
     */
    @SerializedName("cart")
    private com.obnono.frankross.api.model.CartResponse cart;

    /**
     * Null until buildUiItems runs with a non-null cart.
     */
    private List<ListItem> cartListItems;

    public com.obnono.frankross.api.model.CartResponse getCart() {
        return cart;
    }

    public List<ListItem> getCartListItems() {
        return cartListItems;
    }

    @Override
    public void buildUiItems() {
        if (cart != null) {
            // A fresh list is assigned on each call, so a second run replaces the rows and does
            // not duplicate them. The false flag goes to CartRows.build unchanged.
            cartListItems = CartRows.build(cart, false);
        }
    }
}
