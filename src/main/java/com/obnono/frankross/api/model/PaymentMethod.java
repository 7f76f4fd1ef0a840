package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reads one payment option; both fields keep "" when a key is absent, unless the server sends an
 * explicit null.
 */
public class PaymentMethod {
    /**
     * "cod", "online" or "wallet".
     */
    @SerializedName("type")
    private String type = "";

    @SerializedName("name")
    private String name = "";

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
