/*
 * Request body for a profile update: the constructor nests a ProfileUser holding name and
 * primary_phone under "user", and toJson writes it with a fresh Gson. EmptyResult has no fields
 * and maps to an empty JSON object.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class UpdateProfileModels {
    public static class UpdateProfileRequest {
        @SerializedName("user")
        private ProfileUser user;

        /**
         * @param name  User name
         * @param phone Phone number
         */
        public UpdateProfileRequest(String name, String phone) {
            // The user must exist before the two setter calls through getUser, which would
            // otherwise reach a null user.
            this.setUser(new ProfileUser());
            this.getUser().setName(name);
            this.getUser().setPrimaryPhone(phone);
        }

        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            // A null name or phone is dropped from the JSON, since Gson omits null fields by
            // default.
            return new Gson().toJson(this).toString();
        }

        public ProfileUser getUser() {
            return user;
        }

        /**
         * @param user User info
         */
        public void setUser(ProfileUser user) {
            this.user = user;
        }

        public static class ProfileUser {
            @SerializedName("name")
            private String name;
            @SerializedName("primary_phone")
            private String primaryPhone;

            public void setName(String name) {
                this.name = name;
            }

            public void setPrimaryPhone(String primaryPhone) {
                this.primaryPhone = primaryPhone;
            }
        }
    }

    public static class EmptyResult {

    }
}
