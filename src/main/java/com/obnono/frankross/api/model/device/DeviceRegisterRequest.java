/*
 * Body for createDeviceRegisterRequest. The constructor puts the push token into the nested device
 * object, and that object's device_type is fixed at "Android".
 */
package com.obnono.frankross.api.model.device;

import com.google.gson.annotations.SerializedName;

/**
 * Registers the push token: {"device":{"token":"…","device_type":"Android"}}.
 */
public class DeviceRegisterRequest {
    @SerializedName("device")
    private Device device = new Device();

    public DeviceRegisterRequest(String gcmToken) {
        device.token = gcmToken;
    }

    public static class Device {
        @SerializedName("token")
        private String token;

        @SerializedName("device_type")
        private String deviceType = "Android";
    }
}
