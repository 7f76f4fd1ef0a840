/*
 * Gson target for the fulfillment centre lookup. The id reads 0 when the key is absent.
 */
package com.obnono.frankross.api.model.fulfillment;

import com.google.gson.annotations.SerializedName;

public class FulfillmentCenterResponse {
    @SerializedName("fulfillment_center_id")
    private int fulfillmentCenterId;

    public int getFulfillmentCenterId() {
        return fulfillmentCenterId;
    }
}
