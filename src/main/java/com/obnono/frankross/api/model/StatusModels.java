/*
 * Reads a single public "status" string, which stays "" when the key is absent.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

public class StatusModels {
    public static class StatusResponse {

        @SerializedName("status")
        public String status = "";
    }
}
