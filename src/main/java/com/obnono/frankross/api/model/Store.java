/*
 * Maps one physical store: its name, address, opening hours, phone text and map position. The
 * strings keep "" when a key is absent, and the coordinates read 0.0.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Store {
    @SerializedName("name")
    private String name = "";

    @SerializedName("address")
    private String address = "";

    @SerializedName("timings")
    private String timings = "";

    /**
     * One or more numbers, separated by commas.
     */
    @SerializedName("phone")
    private String phone = "";

    /**
     * A missing key reads as 0.0, which readers cannot tell apart from a real coordinate of 0.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTimings() {
        return timings;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
