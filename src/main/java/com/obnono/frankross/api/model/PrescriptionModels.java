/*
 * Gson models for a digitised prescription: its medicine lines, the patient and the doctor. There
 * are also small bodies for upload requests and responses. Prescription.buildUiItems turns a
 * parsed prescription into list rows and reads its headings from string resources. It gets the
 * Context through FrankRossApplication.getAppContext, so the Application's onCreate must already
 * have run. The upload requests nest their data under "prescription_upload" and serialize with
 * Gson.
 */
package com.obnono.frankross.api.model;

import android.content.Context;

import com.obnono.frankross.FrankRossApplication;
import com.obnono.frankross.R;
import com.obnono.frankross.ui.adapters.BaseListAdapter.ListItem;
import com.obnono.frankross.ui.adapters.PrescriptionDetailsAdapter;
import com.obnono.frankross.utils.AnalyticsUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class with all the Prescription models
 */

public class PrescriptionModels {

    public static class Prescription implements UiListSource {
        /**
         * 0 when the key is absent; it is passed to the info card separately from the refNo
         * string.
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
         * Empty by default. An explicit JSON null makes it null, which buildUiItems checks before
         * iterating.
         */
        @SerializedName("line_items")
        private List<PrescriptionLineItem> lineItems = new ArrayList<>();

        /**
         * These text fields default to "", and buildUiItems skips any that are empty.
         */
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
         * No default, so this is null when the key is absent; buildUiItems then adds no rows at
         * all. The same holds for doctor.
         */
        @SerializedName("patient")
        private PatientDetails patient;

        @SerializedName("doctor")
        private DoctorDetails doctor;

        /**
         * Starts empty and is appended to by buildUiItems, so calling buildUiItems twice doubles
         * every row.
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
         * The patient and doctor card, the medicines with their dosage, the texts that are set,
         * then the remarks. Built only when both the patient and the doctor are present.
         */
        @Override
        public void buildUiItems() {
            // The info card shows both parties, so if either is missing the list stays empty.
            if (patient == null || doctor == null) {
                return;
            }
            // Only needed for string resources; it throws if the Application's onCreate has not
            // run yet.
            Context context = FrankRossApplication.getAppContext();
            PrescriptionDetailsAdapter.InfoItem info = new PrescriptionDetailsAdapter.InfoItem();
            info.date = date;
            info.refNo = referenceNumber;
            // The numeric id goes into referenceNumber, while the refNo string goes into refNo.
            info.referenceNumber = id;
            info.patientDetails = patient;
            info.doctorDetails = doctor;
            uiItems.add(info);
            // The heading and the dosage rows appear only when there is at least one line item.
            if (lineItems != null && !lineItems.isEmpty()) {
                PrescriptionDetailsAdapter.TopSellingHeaderItem header = new PrescriptionDetailsAdapter.TopSellingHeaderItem();
                header.text = context.getString(R.string.models_prescription_medicines);
                uiItems.add(header);
                for (PrescriptionLineItem line : lineItems) {
                    PrescriptionDetailsAdapter.DosageItem dosage = new PrescriptionDetailsAdapter.DosageItem();
                    dosage.medicineName = line.getMedicineName();
                    dosage.quantity = line.getQuantity();
                    // The frequency goes into status, the duration into daysCount and the food
                    // instruction into note.
                    dosage.status = line.getFrequency();
                    dosage.daysCount = line.getDuration();
                    dosage.note = line.getFoodInstruction();
                    dosage.variantId = line.getVariantId();
                    dosage.count = (int) AnalyticsUtils.toDouble(line.getQuantity());
                    uiItems.add(dosage);
                }
            }
            // The four texts come in fixed order, each only when non-empty. With symptoms "fever"
            // and the rest "", this adds a single row labelled with the symptoms heading, ": " and
            // "fever".
            addText(context.getString(R.string.models_prescription_symptoms), symptoms);
            addText(context.getString(R.string.models_prescription_diagnosis), diagnosis);
            addText(context.getString(R.string.models_prescription_tests), testsPrescribed);
            addText(context.getString(R.string.models_prescription_notes), notesAndDirections);
            // Remarks come last and use their own row type, so they do not go through addText.
            if (remarks != null && !remarks.isEmpty()) {
                PrescriptionDetailsAdapter.RemarksItem remarksItem = new PrescriptionDetailsAdapter.RemarksItem();
                remarksItem.text = remarks;
                uiItems.add(remarksItem);
            }
        }

        /**
         * The label joins the heading and the text with ": ", while description keeps the bare
         * text. Null or empty text adds nothing.
         */
        private void addText(String heading, String text) {
            if (text != null && !text.isEmpty()) {
                PrescriptionDetailsAdapter.SortItem item = new PrescriptionDetailsAdapter.SortItem();
                item.label = heading + ": " + text;
                item.description = text;
                uiItems.add(item);
            }
        }

        /**
         * One medicine line. Quantity, duration and frequency are strings, and the four
         * time-of-day flags default to false.
         */
        public static class PrescriptionLineItem {
            @SerializedName("medicineName")
            private String medicineName = "";

            @SerializedName("variant_id")
            private long variantId = 0;

            /**
             * String in the JSON; buildUiItems shows it as is and also converts it to a number for
             * the count.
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
         * Every field is a String with no default, so an absent key leaves it null, age and weight
         * included.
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

            @SerializedName("phone")
            private String phone;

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
         * Every field is a String with no default, so each stays null when its key is absent.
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

    /**
     * Carries only the id; it reads 0 when the key is absent.
     */
    public static class PrescriptionId {
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }

    /**
     * Has no fields, so Gson reads any object into it and writes it as {}.
     */
    public static class EmptyPrescription {
    }

    /**
     * The new upload's id sits under prescription_upload.id; getPrescriptionUpload is null if that
     * key is absent.
     */
    public static class PrescriptionUploadResponse {
        @SerializedName("prescription_upload")
        private PrescriptionId prescriptionUpload;

        public PrescriptionId getPrescriptionUpload() {
            return prescriptionUpload;
        }
    }

    public static class ImageUpload {
        @SerializedName("image_upload")
        private String imageUpload = "";

        public void setImageUpload(String imageUpload) {
            this.imageUpload = imageUpload;
        }
    }

    public static class UploadCartRequest {

        /**
         * A primitive boolean is never omitted, so "prepare_cart":false is sent unless
         * setPrepareCart(true) is called.
         */
        @SerializedName("prepare_cart")
        private boolean prepareCart;

        /**
         * Defaults to "", so an unset image goes out as an empty string instead of being omitted.
         */
        @SerializedName("image_upload")
        private String imageUpload = "";

        public void setImageUpload(String imageUpload) {
            this.imageUpload = imageUpload;
        }

        public void setPrepareCart(boolean prepareCart) {
            this.prepareCart = prepareCart;
        }
    }

    public static class CartUploadRequest {
        /**
         * Created up front so callers fill it through getPrescriptionUpload. This gives
         * {"prescription_upload":{"prepare_cart":...,"image_upload":...}}.
         */
        @SerializedName("prescription_upload")
        private UploadCartRequest prescriptionUpload = new UploadCartRequest();

        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public UploadCartRequest getPrescriptionUpload() {
            return prescriptionUpload;
        }
    }

    public static class ImageUploadRequest {
        /**
         * Same pattern with only the image; unset, it serializes as
         * {"prescription_upload":{"image_upload":""}}.
         */
        @SerializedName("prescription_upload")
        private ImageUpload prescriptionUpload = new ImageUpload();

        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            return new Gson().toJson(this);
        }

        public ImageUpload getPrescriptionUpload() {
            return prescriptionUpload;
        }
    }
}
