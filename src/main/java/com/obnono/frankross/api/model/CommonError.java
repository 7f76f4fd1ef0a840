/*
 * Maps a failed request's body to its "message" key; getMessage returns null when the key is
 * absent.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed request.
 */
public class CommonError {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
