/*
 * Carries a list of SSBPBeaconLog entries on top of the DeviceRequest fields.
 */
package com.lanvitia.ssbp.core.request;

import com.lanvitia.ssbp.core.model.SSBPBeaconLog;

import java.util.ArrayList;
import java.util.List;

public class BeaconLogRequest extends DeviceRequest {
	private static final long serialVersionUID = 7418861956246953406L;
	
	private List<SSBPBeaconLog> beacons;

	/**
	 * Creates and keeps an empty list when none was set, so callers can add to the returned list
	 * in place.
	 */
	public List<SSBPBeaconLog> getBeacons() {
		if (beacons == null)
			beacons = new ArrayList<SSBPBeaconLog>();
		return beacons;
	}

	public void setBeacons(List<SSBPBeaconLog> beacons) {
		this.beacons = beacons;
	}
	
}
