/*
 * Error body type for createInitializePaymentRequest. ApiRequest passes null in place of this
 * object when the error body is empty or cannot be parsed.
 */
package com.obnono.frankross.api.model.payment;

import com.obnono.frankross.api.model.CheckoutModels;
import com.google.gson.annotations.SerializedName;

/**
 * The 422 body: {"error":{"messages":["…"]}}.
 */
public class InitializePaymentError {
    @SerializedName("error")
    private CheckoutModels.ErrorMessages error;

    public CheckoutModels.ErrorMessages getError() {
        return error;
    }
}
