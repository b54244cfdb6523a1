/*
 * The server's record of a device: its id, uuid and token. Because it extends BaseResponse, an
 * answer without a result code reads as 0.
 */
package com.lanvitia.ssbp.core.response;


/**
 * The device as the server knows it.
 */
public class DeviceInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1734486399938098758L;

	private String deviceId;
	private String uuid;
	private String deviceToken;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * The accessors are spelled getUUID and setUUID, while the field is uuid.
	 */
	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
