/*
 * Body for createFulfillmentCenterRequest. An unset areaId is sent as 0, because Gson always
 * writes primitive fields.
 */
package com.obnono.frankross.api.model.fulfillment;

import com.google.gson.annotations.SerializedName;

/**
 * {"area_id":11}.
 */
public class FulfillmentCenterRequest {
    @SerializedName("area_id")
    private int areaId;

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }
}
