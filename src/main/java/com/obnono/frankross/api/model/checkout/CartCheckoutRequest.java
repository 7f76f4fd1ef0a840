/*
 * Checkout body. The boxed Long stays null until setAddressId is called, and Gson leaves a null
 * key out of the JSON.
 */
package com.obnono.frankross.api.model.checkout;

import com.google.gson.annotations.SerializedName;

/**
 * Checkout body, {"address_id":1}.
 */
public class CartCheckoutRequest {
    @SerializedName("address_id")
    private Long addressId;

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }
}
