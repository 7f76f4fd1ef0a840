/*
 * Nests PaymentDetails inside PaymentDetailsHolder; neither class has fields, so instances carry
 * no data.
 */
package com.obnono.frankross.api.model;

/**
 * Holds the payment detail models.
 */
public class PaymentModels {

    public static class PaymentDetailsHolder {

        /**
         * Has no fields; Gson writes it as {}.
         */
        public static class PaymentDetails {
        }
    }
}
