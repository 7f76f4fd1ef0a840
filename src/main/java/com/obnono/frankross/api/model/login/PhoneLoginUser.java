/*
 * LoginUser variant that adds "phone_number". It serves as the user of a LoginRequest for phone
 * login.
 */
package com.obnono.frankross.api.model.login;

import com.google.gson.annotations.SerializedName;

public class PhoneLoginUser extends LoginUser {
    @SerializedName("phone_number")
    private String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
