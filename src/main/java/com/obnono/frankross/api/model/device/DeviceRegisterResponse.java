/*
 * Gson target for the device registration reply. Only the subscribed list id inside "device" is
 * read, and device is null when that key is absent.
 */
package com.obnono.frankross.api.model.device;

import com.google.gson.annotations.SerializedName;

public class DeviceRegisterResponse {
    @SerializedName("device")
    private Device device;

    public Device getDevice() {
        return device;
    }

    public static class Device {
        @SerializedName("subscribed_list_id")
        private String subscribedListId;

        public String getSubscribedListId() {
            return subscribedListId;
        }
    }
}
