/*
 * Carries the deviceId and uuid of one answer. Either getter returns null when the answer leaves
 * that field out.
 */
package com.valdanix.network.response;

/**
 * Answer of updateDeviceInfo: {deviceId, uuid}.
 */
public class UpdateDeviceInfoResponse extends SSBBaseResponse {
    private String deviceId;
    private String uuid;

    public String getDeviceId() {
        return deviceId;
    }

    public String getUuid() {
        return uuid;
    }
}
