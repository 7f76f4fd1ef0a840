/*
 * Request and response shapes for social login. SocialLoginRequest wraps a SocialLoginUser under
 * "user"; setters fill that user with a token and the provider's name, auth token and uid, and
 * toJson writes the result with a fresh Gson. SocialLoginResponse reads back a message, an error
 * code and a phone number.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SocialLoginModels {
    /**
     * All three fields stay null when their keys are missing.
     */
    public static class SocialLoginResponse {
        @SerializedName("message")
        private String message;
        @SerializedName("error_code")
        private String errorCode;
        @SerializedName("phone_number")
        private String phoneNumber;

        public String getMessage() {
            return message;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    public static class SocialLoginUser {
        @SerializedName("token")
        private String token;

        /**
         * Fixed to "Android" with no setter, so every serialized user sends this device type.
         */
        @SerializedName("device_type")
        private String deviceType = "Android";

        @SerializedName("social_login_provider")
        private String socialLoginProvider;
        @SerializedName("social_auth_token")
        private String socialAuthToken;
        @SerializedName("social_login_uid")
        private String socialLoginUid;

        public void setToken(String token) {
            this.token = token;
        }

        public void setSocialLoginProvider(String socialLoginProvider) {
            this.socialLoginProvider = socialLoginProvider;
        }

        public void setSocialAuthToken(String socialAuthToken) {
            this.socialAuthToken = socialAuthToken;
        }

        public void setSocialLoginUid(String socialLoginUid) {
            this.socialLoginUid = socialLoginUid;
        }
    }

    public static class SocialLoginRequest {
        @SerializedName("user")
        private SocialLoginUser user;

        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            // Any setter left uncalled leaves a null field, which Gson omits from the output by
            // default.
            return new Gson().toJson(this).toString();
        }

        public void setUser(SocialLoginUser user) {
            this.user = user;
        }
    }
}
