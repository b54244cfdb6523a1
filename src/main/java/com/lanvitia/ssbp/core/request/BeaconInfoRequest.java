/*
 * Names one beacon by three strings, uuid, major and minor, each null until set, on top of the app
 * key and digest from BaseRequest.
 */
package com.lanvitia.ssbp.core.request;

public class BeaconInfoRequest extends BaseRequest {
	private static final long serialVersionUID = -3557325596345178289L;

	private String uuid = null;

	public String getUUId() {
		return uuid;
	}

	public void setUUId(String uuid) {
		this.uuid = uuid;
	}

	private String major = null;

	public String getMajorId() {
		return major;
	}

	public void setMajorId(String major) {
		this.major = major;
	}

	private String minor = null;

	public String getMinorId() {
		return minor;
	}

	public void setMinorId(String minor) {
		this.minor = minor;
	}

}
