/*
 * LoginUser variant that adds "email". It serves as the user of a LoginRequest for email login.
 */
package com.obnono.frankross.api.model.login;

import com.google.gson.annotations.SerializedName;

public class EmailLoginUser extends LoginUser {
    @SerializedName("email")
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
