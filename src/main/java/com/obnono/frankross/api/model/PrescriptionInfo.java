/*
 * Gson target for one prescription entry, using camelCase JSON keys unlike the snake_case keys of
 * the other models. Most strings default to "", but date and dosage have no default and stay null
 * when absent. isExpired is an int flag that defaults to 0.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrescriptionInfo {
    @SerializedName("id")
    private long id = 0;

    @SerializedName("isExpired")
    private int isExpired = 0;

    @SerializedName("patientName")
    private String patientName = "";

    @SerializedName("date")
    private String date;

    @SerializedName("expiryDate")
    private String expiryDate = "";

    @SerializedName("dosage")
    private List<String> dosage;

    @SerializedName("refNo")
    private String refNo = "";

    /**
     * Kept as a string and returned unchanged.
     */
    @SerializedName("moreCount")
    private String moreCount = "";

    @SerializedName("doctorName")
    private String doctorName = "";

    public long getId() {
        return id;
    }

    public String getPatientName() {
        return patientName;
    }

    public List<String> getDosage() {
        return dosage;
    }

    public String getRefNo() {
        return refNo;
    }

    public String getMoreCount() {
        return moreCount;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getDate() {
        return date;
    }
}
