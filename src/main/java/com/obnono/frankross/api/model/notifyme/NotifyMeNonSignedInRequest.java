/*
 * Body for the guest notify-me request. It carries the variant and a mobile number, and Gson
 * writes variantId as 0 if it was never set.
 */
package com.obnono.frankross.api.model.notifyme;

import com.google.gson.annotations.SerializedName;

public class NotifyMeNonSignedInRequest {
    @SerializedName("variant_id")
    private long variantId;

    @SerializedName("mobile_number")
    private String mobileNumber;

    public void setVariantId(long variantId) {
        this.variantId = variantId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
