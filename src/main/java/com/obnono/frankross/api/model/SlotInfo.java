/*
 * Gson target for one slot; a missing "id" key leaves the default of -1, while the string fields
 * default to "".
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

public class SlotInfo {
    @SerializedName("id")
    private long id = -1;

    @SerializedName("slot_id")
    private String slotId = "";

    @SerializedName("slot_date")
    private String slotDate = "";

    @SerializedName("slot_description")
    private String slotDescription = "";

    public long getId() {
        return id;
    }

    public String getSlotDate() {
        return slotDate;
    }

    public String getSlotDescription() {
        return slotDescription;
    }
}
