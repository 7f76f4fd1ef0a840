/*
 * Bodies for OTP verification: OtpRequest carries the code and an optional NewPasswordUser, and
 * its phone and email subclasses add the identifier the code was sent to. Because toJson hands
 * this to Gson, a subclass instance serializes with its own field plus the inherited otp and user.
 * Fields left unset are omitted, since Gson skips nulls by default.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OtpRequests {

    public static class EmptyBody {

    }

    public static class PhoneOtpRequest extends OtpRequest {
        @SerializedName("phone_number")
        private String phoneNumber;

        public PhoneOtpRequest(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public static class EmailOtpRequest extends OtpRequest {
        @SerializedName("email")
        private String email;

        public EmailOtpRequest(String emailId) {
            this.email = emailId;
        }
    }

    public static class OtpRequest {
        @SerializedName("otp")
        private String otp;
        /**
         * Null unless setUser is called; once set, the body gains a "user" object holding
         * new_password.
         */
        @SerializedName("user")
        private NewPasswordUser user;

        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            return new Gson().toJson(this).toString();
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        /**
         * @param user new password
         */
        public void setUser(NewPasswordUser user) {
            this.user = user;
        }

        public static class NewPasswordUser {
            @SerializedName("new_password")
            private String newPassword;

            public void setNewPassword(String newPassword) {
                this.newPassword = newPassword;
            }
        }
    }
}
