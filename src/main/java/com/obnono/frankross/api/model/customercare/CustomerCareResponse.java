/*
 * Gson target for the createCustomerCareRequest reply. The phone number sits one level down and is
 * read through getCustomerCare().getNumber().
 */
package com.obnono.frankross.api.model.customercare;

import com.google.gson.annotations.SerializedName;

public class CustomerCareResponse {
    /**
     * Null when the response has no "customer_care".
     */
    @SerializedName("customer_care")
    private CustomerCare customerCare;

    public CustomerCare getCustomerCare() {
        return customerCare;
    }

    public static class CustomerCare {
        @SerializedName("number")
        private String number;

        public String getNumber() {
            return number;
        }
    }
}
