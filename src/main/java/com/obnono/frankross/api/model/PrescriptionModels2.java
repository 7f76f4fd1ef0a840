package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PrescriptionModels2 {
    public static class PrescriptionId {
        /**
         * A primitive long, so it is 0 when the key is absent.
         */
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }

    public static class EmptyPrescription {
    }

    public static class PrescriptionUploadResponse {
        @SerializedName("prescription_upload")
        private PrescriptionId prescriptionUpload;

        /**
         * Null when "prescription_upload" is missing from the response.
         */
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

        @SerializedName("prepare_cart")
        private boolean prepareCart;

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
         * Created eagerly so callers can fill it through getPrescriptionUpload(); the nested
         * object is always sent.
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
