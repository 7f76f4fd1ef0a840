/*
 * Maps one wallet history entry; every field has a default, so a missing key yields "" or 0.0
 * rather than null.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

public class WalletTransaction {
    @SerializedName("description")
    private String description = "";

    /**
     * A plain double with no currency and no sign rule in this class.
     */
    @SerializedName("amount")
    private double amount;

    /**
     * "credit" or "debit".
     */
    @SerializedName("type")
    private String type = "";

    /**
     * Kept as the server's raw text; nothing here parses it.
     */
    @SerializedName("date")
    private String date = "";

    public String getDescription() {
        return description;
    }

    public double getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
