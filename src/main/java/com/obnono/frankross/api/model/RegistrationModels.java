/*
 * Registration request and response bodies. Callers fill a UserDetails through its setters and
 * hand it to setUser. toJson then nests it under "user", for example
 * {"user":{"email":"e","name":"n"}}. Fields left null are omitted by default Gson. The response
 * falls back to a fixed message and otpVerified false.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Class to hold all registration related models.
 */

public class RegistrationModels {

    public static class RegistrationRequest {

        @SerializedName("user")
        private UserDetails user;

        /**
         * A fresh Gson per call; serializes the object as it stands at that moment.
         */
        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        public void setUser(UserDetails user) {
            this.user = user;
        }

        public static class UserDetails {
            @SerializedName("email")
            private String email;

            @SerializedName("password")
            private String password;

            @SerializedName("name")
            private String name;

            @SerializedName("primary_phone")
            private String primaryPhone;

            @SerializedName("primary_phone_type")
            private String primaryPhoneType;

            public void setEmail(String email) {
                this.email = email;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPrimaryPhone(String primaryPhone) {
                this.primaryPhone = primaryPhone;
            }

            public void setPrimaryPhoneType(String primaryPhoneType) {
                this.primaryPhoneType = primaryPhoneType;
            }
        }
    }

    public static class RegistrationResponse {

        /**
         * Kept when the response has no "message" key.
         */
        @SerializedName("message")
        private String message = "Registration Completed";

        /**
         * Defaults to false, so a response without otp_verified reads as not verified.
         */
        @SerializedName("otp_verified")
        private boolean otpVerified = false;

        public String getMessage() {
            return message;
        }

        public boolean isOtpVerified() {
            return otpVerified;
        }
    }
}
