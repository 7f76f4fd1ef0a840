/*
 * Body for the signed-in notify-me request, pairing the variant with a device id. An unset
 * variantId is sent as 0.
 */
package com.obnono.frankross.api.model.notifyme;

import com.google.gson.annotations.SerializedName;

public class NotifyMeSignedInRequest {
    @SerializedName("variant_id")
    private long variantId;

    @SerializedName("device_id")
    private String deviceId;

    public void setVariantId(long variantId) {
        this.variantId = variantId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
