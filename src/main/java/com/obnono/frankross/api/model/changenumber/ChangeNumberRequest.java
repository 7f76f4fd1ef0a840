/*
 * Body for the phone number change that createChangeNumberRequest sends. The caller sets email and
 * password here and sets the new number through getUser().setPrimaryPhone.
 */
package com.obnono.frankross.api.model.changenumber;

import com.google.gson.annotations.SerializedName;

/**
 * {"email","password","user":{"primary_phone"}}.
 */
public class ChangeNumberRequest {
    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    /**
     * Created with the request, so getUser() is never null.
     */
    @SerializedName("user")
    private NumberUser user = new NumberUser();

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public NumberUser getUser() {
        return user;
    }

    /**
     * Nested so that the number is written inside "user". If primaryPhone is never set, Gson's
     * default null handling leaves it out and "user" is written as {}.
     */
    public static class NumberUser {
        @SerializedName("primary_phone")
        private String primaryPhone;

        public void setPrimaryPhone(String primaryPhone) {
            this.primaryPhone = primaryPhone;
        }
    }
}
