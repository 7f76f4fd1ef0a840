/*
 * The body for one cart line: Gson writes variant_id and quantity from these fields, which callers
 * set before sending.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One cart line sent to the server: a variant and the quantity to set.
 */
public class CartItemRequest {
    /**
     * Both fields are primitives, so a request whose setters were never called still sends
     * variant_id 0 and quantity 0.
     */
    @SerializedName("variant_id")
    private long variantId;

    @SerializedName("quantity")
    private int quantity;

    public long getVariantId() {
        return variantId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setVariantId(long variantId) {
        this.variantId = variantId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
