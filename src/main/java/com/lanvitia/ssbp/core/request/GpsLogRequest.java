/*
 * A device request carrying one location fix with idfa and a timestamp. Every field is a string
 * and null until set, so no number is parsed or checked here.
 */
package com.lanvitia.ssbp.core.request;


/**
 * A GPS log with the last fix.
 */
public class GpsLogRequest extends DeviceRequest {
	private static final long serialVersionUID = 203213044700674998L;

	private String idfa;
	private String latitude;
	private String longitude;
	private String accuracy;
	/**
	 * The field is named tapTimestamp, the same name AdsLogRequest uses for its timestamp.
	 */
	private String tapTimestamp;

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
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

	public String getTapTimestamp() {
		return tapTimestamp;
	}

	public void setTapTimestamp(String tapTimestamp) {
		this.tapTimestamp = tapTimestamp;
	}
}
