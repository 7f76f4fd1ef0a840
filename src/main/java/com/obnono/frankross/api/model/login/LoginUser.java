/*
 * Base class for the login user bodies. It holds the password and the push token, and the
 * subclasses add the identifier. getGcmToken lets callers read back the token they set.
 */
package com.obnono.frankross.api.model.login;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the email and phone logins; Gson also writes these fields for the subclasses.
 */
public class LoginUser {
    @SerializedName("password")
    private String password;

    @SerializedName("token")
    private String gcmToken;

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }
}
