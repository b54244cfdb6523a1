/*
 * Mutable record of one beacon: its identity (uuid, major, minor), position, battery and signal
 * readings, and timestamps. Most numeric fields start at -1 and strings start empty, so those
 * values stand for not yet set. proximityChange and the last group are extra fields used for
 * display and device detection.
 */
package com.lanvitia.ssbp.core.db;

/**
 * All beacons.
 *
 */
public class TSsbpBeacon
{
    // Variables
	public Integer _id = -1;
	public String beaconId = "";
	public String beaconName = "";
	public String uuid = "";
	public String major = "";
	public String minor = "";
    /**
     * Starts at 0, unlike the other numeric readings, which start at -1.
     */
    public Integer proximity = 0;
    public String localName = "";
	public String moduleId = "";
    public String latitude = "";
    public String longitude = "";
    public String altitude = "";
    public String facilityId = "";
    public String floorId = "";
    public Integer relativeX = -1;
    public Integer relativeY = -1;
    public String actions = "";
    public Integer batteryLevel = -1;
    public Integer batteryStatus = -1;
    public Integer rssi = -1;
	public double  distance = -1;
    public String created = "";
    public String updated = "";

	// Special variables for display
	public boolean proximityChange = false;

    // Special variables for detecting MyBeacon
    public String bleAddress = "";                  /// Hardware Bluetooth address
    public String firmwareVersion = "";             /// Version
    public float  batteryVoltage = -1;              /// Voltage
    public int    beaconType = -1;                  /// Type
    public float  temperature = -1;
}
