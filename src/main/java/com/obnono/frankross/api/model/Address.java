/*
 * A delivery address that Gson fills from the server's snake_case keys, with a nested city object
 * that carries only a name. Every field except id and the default flag has a setter, so screens
 * can edit an address and pass it on. Gson sets id and the default flag, since nothing here writes
 * them. Primitive fields read 0 or false when their key is absent, and String fields read null.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A delivery address. Serializable, since screens pass it to each other as an intent extra.
 */
public class Address implements Serializable {
    /**
     * Assigned only by Gson, since there is no setter; reads 0 for an address that was built in
     * code and never parsed.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("address_line1")
    private String addressLine1;

    @SerializedName("address_line2")
    private String addressLine2;

    @SerializedName("landmark")
    private String landmark;

    /**
     * A nested JSON object, {"name":…}, not a plain string, so readers must check getCity() for
     * null before reading the name.
     */
    @SerializedName("city")
    private AddressCity city;

    @SerializedName("pincode")
    private String pincode;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("address_type")
    private String addressType;

    /**
     * An int, so a missing "area_id" key reads as 0.
     */
    @SerializedName("area_id")
    private int areaId;

    /**
     * The JSON key "default" is a Java keyword, so the field takes another name and the annotation
     * maps it. It has no setter and reads false when the key is absent.
     */
    @SerializedName("default")
    private boolean isDefault;

    public long getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public AddressCity getCity() {
        return city;
    }

    public void setCity(AddressCity city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * It must be Serializable as well, because Java serialization writes the whole Address graph
     * and a field of a non-serializable type would fail with NotSerializableException.
     */
    public static class AddressCity implements Serializable {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
