package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class with all the Prescription models
 */

public class PrescriptionModels {

    /**
     * JSON keys mix camelCase ("refNo") and snake_case ("line_items"); each must match the server
     * key exactly.
     */
    public static class Prescription {
        /**
         * Stays 0 when the key is missing.
         */
        @SerializedName("id")
        private long id = 0;

        @SerializedName("refNo")
        private String referenceNumber = "";

        @SerializedName("date")
        private String date = "";

        @SerializedName("expiryDate")
        private String expiryDate = "";

        /**
         * Starts empty, but an explicit JSON null sets it to null.
         */
        @SerializedName("line_items")
        private List<PrescriptionLineItem> lineItems = new ArrayList<>();

        @SerializedName("symptoms")
        private String symptoms = "";

        @SerializedName("diagnosis")
        private String diagnosis = "";

        @SerializedName("testsPrescribed")
        private String testsPrescribed = "";

        @SerializedName("notesAndDirections")
        private String notesAndDirections = "";

        @SerializedName("remarks")
        private String remarks = "";

        /**
         * No default; null when the key is missing, so callers must check before reading patient
         * fields.
         */
        @SerializedName("patient")
        private PatientDetails patient;

        /**
         * Same as patient: null when "doctor" is absent.
         */
        @SerializedName("doctor")
        private DoctorDetails doctor;

        /**
         * Built by callers through setUiItems; setUiItems stores the given list by reference.
         */
        private List<ListItem> uiItems = new ArrayList<>();

        public List<ListItem> getUiItems() {
            return uiItems;
        }

        public void setUiItems(List<ListItem> dataList) {
            this.uiItems = dataList;
        }

        public long getPrescriptionId() {
            return id;
        }

        public String getSymptoms() {
            return symptoms;
        }

        public PatientDetails getPatient() {
            return patient;
        }

        public String getNotesAndDirections() {
            return notesAndDirections;
        }

        public String getTestsPrescribed() {
            return testsPrescribed;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getDiagnosis() {
            return diagnosis;
        }

        public String getReferenceNumber() {
            return referenceNumber;
        }

        public String getDate() {
            return date;
        }

        public DoctorDetails getDoctor() {
            return doctor;
        }

        public String getRemarks() {
            return remarks;
        }

        public List<PrescriptionLineItem> getLineItems() {
            return lineItems;
        }

        /**
         * Dose times are separate flags; all read false when their keys are absent.
         */
        public static class PrescriptionLineItem {
            @SerializedName("medicineName")
            private String medicineName = "";

            @SerializedName("variant_id")
            private long variantId = 0;

            /**
             * Quantity and duration are strings, so non-numeric values such as units pass through
             * unchanged.
             */
            @SerializedName("quantity")
            private String quantity = "";

            @SerializedName("food_instruction")
            private String foodInstruction = "";

            @SerializedName("duration")
            private String duration = "";

            @SerializedName("time_evening")
            private boolean timeEvening = false;

            @SerializedName("time_morning")
            private boolean timeMorning = false;

            @SerializedName("time_afternoon")
            private boolean timeAfternoon = false;

            @SerializedName("time_night")
            private boolean timeNight = false;

            @SerializedName("frequency")
            private String frequency = "";

            @SerializedName("sos")
            private boolean sos = false;

            @SerializedName("specific_timings")
            private String specificTimings = "";

            public String getMedicineName() {
                return medicineName;
            }

            public long getVariantId() {
                return variantId;
            }

            public String getQuantity() {
                return quantity;
            }

            public String getFoodInstruction() {
                return foodInstruction;
            }

            public String getDuration() {
                return duration;
            }

            public boolean isTimeEvening() {
                return timeEvening;
            }

            public boolean isTimeMorning() {
                return timeMorning;
            }

            public boolean isTimeAfternoon() {
                return timeAfternoon;
            }

            public boolean isTimeNight() {
                return timeNight;
            }

            public String getFrequency() {
                return frequency;
            }
        }

        /**
         * Age, weight and height are kept as text; all fields read null when absent.
         */
        public static class PatientDetails {
            @SerializedName("name")
            private String name;

            @SerializedName("gender")
            private String gender;

            @SerializedName("age")
            private String age;

            @SerializedName("weight")
            private String weight;

            @SerializedName("height")
            private String height;

            public String getHeight() {
                return height;
            }

            public String getWeight() {
                return weight;
            }

            public String getAge() {
                return age;
            }

            public String getName() {
                return name;
            }

            public String getGender() {
                return gender;
            }
        }

        /**
         * No defaults: every field reads null when its key is missing.
         */
        public static class DoctorDetails {
            @SerializedName("regNo")
            private String registrationNumber;

            @SerializedName("name")
            private String name;

            @SerializedName("speciality")
            private String speciality;

            @SerializedName("address")
            private String address;

            @SerializedName("facility")
            private String facility;

            @SerializedName("mobile")
            private String mobile;

            @SerializedName("phone")
            private String phone;

            public String getPhone() {
                return phone;
            }

            public String getFacility() {
                return facility;
            }

            public String getAddress() {
                return address;
            }

            public String getSpeciality() {
                return speciality;
            }

            public String getName() {
                return name;
            }

            public String getRegistrationNumber() {
                return registrationNumber;
            }

            public String getMobile() {
                return mobile;
            }
        }
    }
}
