/*
 * Holds the uuid list version and the uuid strings that a response returned, and appends both to
 * the base response's text.
 */
package com.lanvitia.ssbp.core.response;

import android.text.TextUtils;

import java.util.ArrayList;

public class UuIdResponse extends BaseResponse {
	private static final long serialVersionUID = -5395366366752530642L;

	private String uuidListVersion;
	private ArrayList<String> uuids;
	
	public String getUuIdListVersion() {
		return uuidListVersion;
	}

	public void setUuIdListVersion(String uuidListVersion) {
		this.uuidListVersion = uuidListVersion; 
	}
	
	/**
	 * Unlike the other responses, this getter can return null, because no empty list is created.
	 */
	public ArrayList<String> getUuIdList() {
		return uuids;
	}
	
	public void setUuIdList(ArrayList<String> uuidList) {
		this.uuids = uuidList;
	}

	/**
	 * Example: version "3" with two uuids appends " uuidListVersion:3 uuidList:[A B]"; no list
	 * gives "uuidList:[]".
	 */
	@Override
	public String toString() {
		String data = super.toString();
		data = data + " uuidListVersion:" + uuidListVersion;
		data = data + " uuidList:[";
		// Checked here because getUuIdList does not create an empty list, so printing leaves the
		// field untouched.
		if (uuids != null)
			data = data + TextUtils.join(" ", uuids);
		data = data + "]";
		return data;
	}
}
