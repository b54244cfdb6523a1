/*
 * Serializable value object for one geofence: id, message, centre coordinates, radius and an
 * active date range. Every field starts null and changes only through its setter. Nothing here
 * checks ranges or parses the coordinates.
 */
package com.lanvitia.ssbp.core.model;

import java.io.Serializable;
import java.util.Date;

public class SSBPGeofence implements Serializable {

    /**
     * A fixed id keeps previously serialized objects readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = -7362166662285050777L;
	private String geofenceId;
	private String geofenceMessage;
	/**
	 * Coordinates are kept as text, so callers must parse them before doing any arithmetic.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Boxed, so an unset radius is null, and unboxing it into a double would throw.
	 */
	private Double radius;
	private Date geofenceStartAt;
	private Date geofenceEndAt;

    public String getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public String getGeofenceMessage() {
        return geofenceMessage;
    }

    public void setGeofenceMessage(String geofenceMessage) {
        this.geofenceMessage = geofenceMessage;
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

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public Date getGeofenceStartAt() {
        return geofenceStartAt;
    }

    public void setGeofenceStartAt(Date geofenceStartAt) {
        this.geofenceStartAt = geofenceStartAt;
    }

    public Date getGeofenceEndAt() {
        return geofenceEndAt;
    }

    public void setGeofenceEndAt(Date geofenceEndAt) {
        this.geofenceEndAt = geofenceEndAt;
    }


    @Override
    public String toString() {
        String data;
        // Unset fields print as "null", and dates use Date.toString.
        data = "geofenceId:"+ geofenceId +  " geofenceMessage:"+ geofenceMessage
                + " latitude:" + latitude + " longitude:" + longitude + " radius:" + radius
                + " geofenceStartAt:"+ geofenceStartAt + " geofenceEndAt:" + geofenceEndAt;
        return data;
    }
}
