/*
 * Adds the deviceId to the base request, for the log and offer requests that extend it.
 */
package com.lanvitia.ssbp.core.request;


/**
 * A request that names the device.
 */
public class DeviceRequest extends BaseRequest {
	private static final long serialVersionUID = 4336912700386777564L;

	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
