/*
 * Extends the offer request with one beacon's identity: an id string, its uuid, major and minor
 * strings, and an integer proximity.
 */
package com.lanvitia.ssbp.core.request;

public class BeaconOfferRequest extends OfferRequest {
	private static final long serialVersionUID = -3557325596345178289L;

	private String beaconId;

	public String getBeaconId() {
		return beaconId;
	}

	public void setBeaconId(String beaconId) {
		this.beaconId = beaconId;
	}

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

	/**
	 * A primitive, so it reads 0 until set, while the string fields above read null.
	 */
	private int proximity;

	public int getProximity() {
		return this.proximity;
	}

	public void setProximity(int proximity) {
		this.proximity = proximity;
	}
}
