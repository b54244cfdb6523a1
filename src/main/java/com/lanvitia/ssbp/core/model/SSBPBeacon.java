/*
 * A plain serializable bean for one beacon, with getters and setters and no logic. Some fields
 * have defaults so that they do not start as null: major and minor start as "", proximity as 0,
 * and the relative position as -1. Coordinates and altitude are kept as text.
 */
package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * A beacon row of the app's beacon CSV.
 */
public class SSBPBeacon implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class shape, so
	 * adding fields does not break reading stored objects.
	 */
	private static final long serialVersionUID = -538683178034622747L;

	private String beaconId;
	private String beaconName;
	/**
	 * major and minor start as "" rather than null, so string operations on an unset value do not
	 * throw.
	 */
	private String major = "";
	private String minor = "";
	private Integer proximity = 0;
	private String localName;
	private String moduleId;
	private String latitude;
	private String longitude;
	private String altitude;
	private String facilityId;
	private String floorId;
	/**
	 * relativeX and relativeY start at -1, so an unset position reads as -1 rather than null.
	 */
	private Integer relativeX = -1;
	private Integer relativeY = -1;
	/**
	 * Held as a single string; this class does not parse it.
	 */
	private String actions;

	public String getBeaconId() {
		return beaconId;
	}

	public void setBeaconId(String beaconId) {
		this.beaconId = beaconId;
	}

	public String getBeaconName() {
		return beaconName;
	}

	public void setBeaconName(String beaconName) {
		this.beaconName = beaconName;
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

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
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

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	public String getFloorId() {
		return floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public Integer getRelativeX() {
		return relativeX;
	}

	public void setRelativeX(Integer relativeX) {
		this.relativeX = relativeX;
	}

	public Integer getRelativeY() {
		return relativeY;
	}

	public void setRelativeY(Integer relativeY) {
		this.relativeY = relativeY;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}
}
