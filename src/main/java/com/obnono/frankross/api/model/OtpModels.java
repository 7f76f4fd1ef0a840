/*
 * Request bodies for sending an OTP to a phone or an email. toJson passes the runtime object to
 * Gson, so the subclass's field is written. For example, new PhoneNumberRequest("p").toJson()
 * gives {"phone_number":"p"}.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Class to hold all OTP related models.
 */
public class OtpModels {

    public static class PhoneNumberRequest extends OtpRequest {

        @SerializedName("phone_number")
        private String phoneNumber;

        public PhoneNumberRequest(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public static class EmailRequest extends OtpRequest {

        @SerializedName("email")
        private String email;


        public EmailRequest(String email) {
            this.email = email;
        }
    }

    public static class OtpRequest {

        public String toJson() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    public static class OtpSentResponse {
        /**
         * Kept when the response has no "message" key.
         */
        @SerializedName("message")
        private String message = "Otp Sent";

        public String getMessage() {
            return message;
        }
    }
}
