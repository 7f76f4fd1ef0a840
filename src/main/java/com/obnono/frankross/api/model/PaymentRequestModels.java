/*
 * Builds the payment request body. PaymentRequest creates its PaymentMethodDetails in the
 * constructor, and callers fill that object through getOrder() and its setters. toJson then nests
 * it under "order", for example {"order":{"payment_method":"m"}}. Fields left unset are null, and
 * default Gson leaves them out.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Holds the payment request models.
 */

public class PaymentRequestModels {

    public static class PaymentMethodDetails {
        @SerializedName("payment_method")
        private String paymentMethod;

        @SerializedName("payment_instrument")
        private String paymentInstrument;

        @SerializedName("payment_details")
        private PaymentModels.PaymentDetailsHolder.PaymentDetails paymentDetails;

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public void setPaymentInstrument(String paymentInstrument) {
            this.paymentInstrument = paymentInstrument;
        }

        public void setPaymentDetails(PaymentModels.PaymentDetailsHolder.PaymentDetails paymentDetails) {
            this.paymentDetails = paymentDetails;
        }
    }

    public static class PaymentRequest {

        @SerializedName("order")
        private PaymentMethodDetails order;

        public PaymentRequest() {
            // Created here so getOrder returns an object that can be filled right after
            // construction.
            order = new PaymentMethodDetails();
        }

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public PaymentMethodDetails getOrder() {
            return order;
        }
    }
}
