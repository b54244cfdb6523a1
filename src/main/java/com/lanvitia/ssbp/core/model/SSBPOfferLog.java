/*
 * A plain serializable bean for one offer log entry, with getters and setters and no logic. Every
 * field starts as null. The entry carries the offer, the beacon it came from, the location, and
 * separate get and use timestamps as strings.
 */
package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * An offer log entry, as sent to addOfferLogs. Type 1 is a get, type 2 a use.
 */
public class SSBPOfferLog implements Serializable {
	private static final long serialVersionUID = -2134358801217531552L;

	/**
	 * An Integer, so an unset type is null rather than 0.
	 */
	private Integer type;
	private String offerId;
	private String beaconId;
	/**
	 * The accessors are spelled getUuId and setUuId.
	 */
	private String uuid;
	private String major;
	private String minor;
	private String latitude;
	private String longitude;
	private String accuracy;
	/**
	 * The field name starts with "get", so its getter is named getGetTimestamp.
	 */
	private String getTimestamp;
	private String useTimestamp;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getBeaconId() {
		return beaconId;
	}

	public void setBeaconId(String beaconId) {
		this.beaconId = beaconId;
	}

	public String getUuId() {
		return uuid;
	}

	public void setUuId(String uuid) {
		this.uuid = uuid;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMinor() {
		return minor;
	}

	public void setMinor(String minor) {
		this.minor = minor;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getGetTimestamp() {
		return getTimestamp;
	}

	public void setGetTimestamp(String getTimestamp) {
		this.getTimestamp = getTimestamp;
	}

	public String getUseTimestamp() {
		return useTimestamp;
	}

	public void setUseTimestamp(String useTimestamp) {
		this.useTimestamp = useTimestamp;
	}
}
