/*
 * Wraps a LoginUser under "user". Gson writes the runtime subclass, EmailLoginUser or
 * PhoneLoginUser, so that subclass's identifier key is included.
 */
package com.obnono.frankross.api.model.login;

import com.google.gson.annotations.SerializedName;

/**
 * Password login body: {"user":{"email" or "phone_number", "password", "token"}}.
 */
public class LoginRequest {
    @SerializedName("user")
    private LoginUser user;

    public LoginUser getUser() {
        return user;
    }

    public void setUser(LoginUser user) {
        this.user = user;
    }
}
