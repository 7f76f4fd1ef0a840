/*
 * Gson target for the payment start reply. The id is parsed but has no getter, so callers can
 * reach only payment.url, and payment is null when absent.
 */
package com.obnono.frankross.api.model.payment;

import com.google.gson.annotations.SerializedName;

/**
 * {"payment":{"id","url",…}}; the url is the payment page to open.
 */
public class InitializePaymentResponse {
    @SerializedName("payment")
    private Payment payment;

    public Payment getPayment() {
        return payment;
    }

    public static class Payment {
        @SerializedName("id")
        private String id;

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
