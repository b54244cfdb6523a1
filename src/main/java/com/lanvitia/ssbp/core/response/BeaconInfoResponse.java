/*
 * Carries the beacon info entries of a response and, in toString, appends them to the base
 * response's text.
 */
package com.lanvitia.ssbp.core.response;

import android.text.TextUtils;

import com.lanvitia.ssbp.core.model.SSBPBeaconInfo;

import java.util.ArrayList;
import java.util.List;

public class BeaconInfoResponse extends BaseResponse {
	private static final long serialVersionUID = -5395366366752530642L;

	private List<SSBPBeaconInfo> beaconInfo;

	/**
	 * Stores an empty list when the field is unset, so the returned list can be filled in place.
	 */
	public List<SSBPBeaconInfo> getBeaconInfo() {
		if (beaconInfo == null)
			beaconInfo = new ArrayList<SSBPBeaconInfo>();
		return beaconInfo;
	}

	public void setBeaconInfo(List<SSBPBeaconInfo> beaconInfo) {
		this.beaconInfo = beaconInfo;
	}

	@Override
	public String toString() {
		String data = super.toString();
		data = data + " beaconInfo:[";
		// Entries print through their own toString, separated by single spaces.
		data = data + TextUtils.join(" ", getBeaconInfo());
		data = data + "]";
		return data;
	}
}
