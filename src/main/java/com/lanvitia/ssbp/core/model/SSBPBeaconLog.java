/*
 * A plain serializable bean for one beacon sighting, with getters and setters and no logic. No
 * field has a default, so every field stays null until set. rssi, accuracy, coordinates and
 * timestamp are held as strings, while proximity and both battery fields are Integers.
 */
package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * A beacon log entry, as sent to addBeaconLogs.
 */
public class SSBPBeaconLog implements Serializable {
	private static final long serialVersionUID = -2534532296580784160L;

	private String beaconId;
	/**
	 * The accessors for this field are spelled getUuId and setUuId, so a search for getUuid will
	 * not find them.
	 */
	private String uuid;
	private String major;
	private String minor;
	private Integer proximity;
	private String accuracy;
	private String latitude;
	private String longitude;
	private String gpsAccuracy;
	/**
	 * batteryLevel and battery are separate Integer fields, and each must be set on its own.
	 */
	private Integer batteryLevel;
	private Integer battery;
	private String rssi;
	/**
	 * Stored as text; this class neither formats nor checks it.
	 */
	private String timestamp;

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

	public Integer getProximity() {
		return proximity;
	}

	public void setProximity(Integer proximity) {
		this.proximity = proximity;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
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

	public String getGpsAccuracy() {
		return gpsAccuracy;
	}

	public void setGpsAccuracy(String gpsAccuracy) {
		this.gpsAccuracy = gpsAccuracy;
	}

	public Integer getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(Integer batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public Integer getBattery() {
		return battery;
	}

	public void setBattery(Integer battery) {
		this.battery = battery;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
