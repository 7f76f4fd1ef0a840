/*
 * Parses a user profile from the "user" key and copies it into a UserInformation view model.
 * buildUiItems must run after parsing before getUiData returns anything. It copies id, name, email
 * and primary phone one to one.
 */
package com.obnono.frankross.api.model;

import com.obnono.frankross.ui.viewmodels.UserInformation;
import com.google.gson.annotations.SerializedName;

public class UserInfoModels {

    public static class UserInfoResponse implements UiListSource {
        @SerializedName("user")
        private UserInfo user;

        private UserInformation uiData;

        public UserInfo getUser() {
            return user;
        }

        public UserInformation getUiData() {
            return uiData;
        }

        public void setUiData(UserInformation uiData) {
            this.uiData = uiData;
        }

        /**
         * The account card is built from the parsed user; it stays null without a "user" key.
         */
        @Override
        public void buildUiItems() {
            if (user == null) {
                return;
            }
            // Creates a new UserInformation on each call, so calling again replaces the earlier
            // object instead of updating it.
            UserInformation information = new UserInformation();
            information.id = user.getId();
            information.name = user.getName();
            information.email = user.getEmail();
            information.phoneNumber = user.getPrimaryPhone();
            setUiData(information);
        }

        /**
         * All four fields stay null when their keys are missing and are copied as they are, nulls
         * included.
         */
        public static class UserInfo {
            /**
             * The id is a string here, whereas NameIdItem parses its id as a number.
             */
            @SerializedName("id")
            private String id;
            @SerializedName("email")
            private String email;
            @SerializedName("name")
            private String name;
            @SerializedName("primary_phone")
            private String primaryPhone;

            public String getId() {
                return id;
            }

            public String getEmail() {
                return email;
            }

            public String getName() {
                return name;
            }

            public String getPrimaryPhone() {
                return primaryPhone;
            }
        }
    }
}
