/*
 * Request body that wraps an item list under "line_items". ApiRequestFactory.getGuestCartRequest
 * builds one, and getAddCartRequest sends one the caller has built.
 */
package com.obnono.frankross.api.model.cart;

import com.obnono.frankross.api.model.CartItemRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartRequest {
    @SerializedName("line_items")
    private List<CartItemRequest> cartItems;

    public void setCartItems(List<CartItemRequest> cartItems) {
        this.cartItems = cartItems;
    }
}
