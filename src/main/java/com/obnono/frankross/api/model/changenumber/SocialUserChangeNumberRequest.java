/*
 * Body for createSocialChangeNumberRequest, which changes the phone number of a social-login user.
 * The user id, auth token and provider sit at the top level of the JSON. The new number sits
 * inside the nested object that getChangeNumberInfo() returns. No header map goes with this
 * request, so the identity travels only in these fields.
 */
package com.obnono.frankross.api.model.changenumber;

import com.google.gson.annotations.SerializedName;

/**
 * {"user_id","auth_token","social_provider","change_number":{"new_number"}}.
 */
public class SocialUserChangeNumberRequest {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("social_provider")
    private String socialProvider;

    /**
     * Created with the request, so getChangeNumberInfo() is never null.
     */
    @SerializedName("change_number")
    private ChangeNumberInfo changeNumberInfo = new ChangeNumberInfo();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    public ChangeNumberInfo getChangeNumberInfo() {
        return changeNumberInfo;
    }

    /**
     * Its only field is set through setNewNumber. If it is left null, Gson omits the key and
     * "change_number" is sent as an empty object, {}.
     */
    public static class ChangeNumberInfo {
        @SerializedName("new_number")
        private String newNumber;

        public void setNewNumber(String newNumber) {
            this.newNumber = newNumber;
        }
    }
}
