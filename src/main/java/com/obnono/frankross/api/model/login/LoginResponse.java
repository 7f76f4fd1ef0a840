/*
 * Gson target for both the password login reply and the social login reply. The caller takes the
 * access token from the nested session object.
 */
package com.obnono.frankross.api.model.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    /**
     * Null when the response has no "session".
     */
    @SerializedName("session")
    private Session session;

    public Session getSession() {
        return session;
    }

    public static class Session {
        @SerializedName("access_token")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
