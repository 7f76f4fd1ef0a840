/*
 * Request body for updating the user, optionally with social login credentials. Callers fill a
 * UserUpdateInfo through its setters, attach it with setUser, and toJson writes {"user":{...}}
 * with a fresh Gson. Only fields that were set appear, since Gson leaves out nulls by default.
 * primary_phone_type is present in every non-empty body, because it starts as "Mobile" and has no
 * setter.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UserUpdateModels {

    /**
     * Holds the UserUpdateInfo passed to setUser by reference, so changes made to that object
     * afterwards show up in the next toJson.
     */
    public static class UserUpdateRequest {
        @SerializedName("user")
        private UserUpdateInfo user;

        /**
         * With no user set the result is {}, because the null user is omitted.
         */
        public String toJson() {
            return new Gson().toJson(this).toString();
        }

        public UserUpdateInfo getUser() {
            return user;
        }

        public void setUser(UserUpdateInfo user) {
            this.user = user;
        }

        public static class UserUpdateInfo{
            @SerializedName("email")
            private String email;

            @SerializedName("primary_phone")
            private String primaryPhone;

            @SerializedName("name")
            private String name;

            /**
             * The three social fields have getters as well as setters, so a filled object can be
             * read back before it is sent.
             */
            @SerializedName("social_login_uid")
            private String socialLoginUid;

            @SerializedName("social_login_provider")
            private String socialLoginProvider;

            @SerializedName("social_auth_token")
            private String socialAuthToken;

            @SerializedName("primary_phone_type")
            private String primaryPhoneType = "Mobile";

            public void setEmail(String email) {
                this.email = email;
            }

            public void setPrimaryPhone(String primaryPhone) {
                this.primaryPhone = primaryPhone;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSocialLoginUid() {
                return socialLoginUid;
            }

            public void setSocialLoginUid(String socialLoginUid) {
                this.socialLoginUid = socialLoginUid;
            }

            public String getSocialLoginProvider() {
                return socialLoginProvider;
            }

            public void setSocialLoginProvider(String socialLoginProvider) {
                this.socialLoginProvider = socialLoginProvider;
            }

            public String getSocialAuthToken() {
                return socialAuthToken;
            }

            public void setSocialAuthToken(String socialAuthToken) {
                this.socialAuthToken = socialAuthToken;
            }
        }
    }
}
