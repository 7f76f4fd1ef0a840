/*
 * Request body for a password change: the constructor builds a nested PasswordChangeUser holding
 * the old and new passwords. toJson then writes them as
 * {"user":{"old_password":...,"new_password":...}} using a fresh Gson. EmptyBody has no fields and
 * serializes to an empty JSON object.
 */
package com.obnono.frankross.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordModels {
    public static class ChangePasswordRequest {
        @SerializedName("user")
        private PasswordChangeUser user;

        /**
         * @return serialize the object into JSON using {@link Gson}
         */
        public String toJson() {
            // Gson leaves out null fields by default, so a null password drops its key entirely.
            return new Gson().toJson(this).toString();
        }

        /**
         * The user object must be set first, because otherwise getUser returns null and the two
         * setter calls below would throw.
         */
        public ChangePasswordRequest(String oldPassword, String newPassword) {
            this.setUser(new PasswordChangeUser());
            this.getUser().setOldPassword(oldPassword);
            this.getUser().setNewPassword(newPassword);
        }

        public PasswordChangeUser getUser() {
            return user;
        }

        public void setUser(PasswordChangeUser user) {
            this.user = user;
        }

        public static class PasswordChangeUser {
            @SerializedName("old_password")
            private String oldPassword;

            @SerializedName("new_password")
            private String newPassword;

            public void setOldPassword(String oldPassword) {
                this.oldPassword = oldPassword;
            }

            public void setNewPassword(String newPassword) {
                this.newPassword = newPassword;
            }
        }
    }

    public static class EmptyBody {

    }
}
