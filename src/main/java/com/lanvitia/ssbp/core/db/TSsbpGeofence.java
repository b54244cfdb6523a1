/*
 * Plain record of one geofence: its id, message, centre coordinates kept as strings, a radius
 * starting at 0.0, and validity and timestamp strings.
 */
package com.lanvitia.ssbp.core.db;

/**
 * Geofence's actions.
 *
 */
public class TSsbpGeofence
{
    // Variables
	public Integer _id = -1;
	public String geofenceId = "";
	public String geofenceMessage = "";
	public String latitude = "";
	public String longitude = "";
	public Double radius = 0.0;
	public String geofenceStartAt = "";
	public String geofenceEndAt = "";
	public String created = "";
    public String updated = "";
}
