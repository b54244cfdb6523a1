/*
 * Extends the offer request with a geofence id and an idfa string, both plain fields with no
 * checks.
 */
package com.lanvitia.ssbp.core.request;

public class GeofenceOfferRequest extends OfferRequest {
	private static final long serialVersionUID = -5999343336660640554L;
	
	private String geofenceId;

	public String getGeofenceId() {
		return geofenceId;
	}

	public void setGeofenceId(String geofenceId) {
		this.geofenceId = geofenceId;
	}

	private String idfa;

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

}
