/*
 * Gson target for a name and numeric id pair; a missing key leaves name as "" and id as 0.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

public class NameIdItem {
    @SerializedName("name")
    private String name = "";

    @SerializedName("id")
    private int id = 0;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
