package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Groups small response bodies as static nested classes; NotifyMeResponse reads a single "message"
 * key, and getMessage returns null when the server omits it.
 */
public class ApiResponses {

    /**
     * An empty or absent message means success; any other text is the failure reason.
     */
    public static class NotifyMeResponse {
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
