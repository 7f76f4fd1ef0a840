/*
 * Gson target for the unread count. It is returned by both the count request and the token
 * registration request, and it reads 0 when the key is absent.
 */
package com.obnono.frankross.api.model.notificationcount;

import com.google.gson.annotations.SerializedName;

public class NotificationCountResponse {
    @SerializedName("notification_count")
    private int notificationCount;

    public int getNotificationCount() {
        return notificationCount;
    }
}
