/*
 * Models for OTP-based login: OtpFailureResponse reads the server's failure_reason, and each
 * LoginRequest subclass carries either a phone number or an email. toJson is declared only on
 * LoginRequest, but Gson serializes the runtime class of this. So a PhoneLoginRequest yields
 * {"phone_number":...} and an EmailLoginRequest yields {"email":...}.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OtpFailureModels {

    public static class EmptyOtpRequest {

    }

    public static class OtpFailureResponse {
        @SerializedName("failure_reason")
        private String failureReason;

        public String getFailureReason() {
            return failureReason;
        }
    }

    public static class LoginRequest {
        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            return new Gson().toJson(this).toString();
        }
    }

    public static class PhoneLoginRequest extends LoginRequest {
        @SerializedName("phone_number")
        private String phoneNumber;

        public PhoneLoginRequest(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public static class EmailLoginRequest extends LoginRequest {
        @SerializedName("email")
        private String email;

        public EmailLoginRequest(String email) {
            this.email = email;
        }
    }
}
