/*
 * Body for createInitializePaymentRequest. Both values are free strings that the caller sets, and
 * any value left null is omitted from the JSON by Gson.
 */
package com.obnono.frankross.api.model.payment;

import com.google.gson.annotations.SerializedName;

/**
 * {"payment_method":"online","payment_instrument":"card"}.
 */
public class InitializePaymentRequest {
    @SerializedName("payment_method")
    private String paymentMethod;

    @SerializedName("payment_instrument")
    private String paymentInstrument;

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentInstrument(String paymentInstrument) {
        this.paymentInstrument = paymentInstrument;
    }
}
