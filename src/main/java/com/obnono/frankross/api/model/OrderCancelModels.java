/*
 * Holds the cancellation body sent to the server, a reason and a comment, and the reply carrying a
 * single message.
 */
package com.obnono.frankross.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the order cancellation models.
 */
public class OrderCancelModels {

    /**
     * Write-only from the app: setters fill the fields and Gson writes them as "reason" and
     * "comment". A field never set stays null.
     */
    public static class OrderCancelRequest {
        @SerializedName("reason")
        private String reason;

        @SerializedName("comment")
        private String comment;

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }

    /**
     * getMessage returns null when the reply has no "message" key.
     */
    public static class OrderCancelResponse {
        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
