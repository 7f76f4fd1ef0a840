/*
 * Holds the checkout response bodies: on success an "order" object, and on a 422 a nested errors
 * object with a list of message strings.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the cart checkout response models.
 */
public class CheckoutModels {

    public static class CheckoutResponse {
        /**
         * Null when the body has no "order" key.
         */
        @SerializedName("order")
        private Order order;

        public Order getOrder() {
            return order;
        }
    }

    /**
     * The 422 body: {"errors":{"messages":["…"]}}.
     */
    public static class CheckoutErrorResponse {
        /**
         * Null when "errors" is absent, and getMessages can also be null, so readers must check
         * each step of errors, then messages.
         */
        @SerializedName("errors")
        private ErrorMessages errors;

        public ErrorMessages getErrors() {
            return errors;
        }
    }

    public static class ErrorMessages {
        @SerializedName("messages")
        private List<String> messages;

        public List<String> getMessages() {
            return messages;
        }
    }
}
