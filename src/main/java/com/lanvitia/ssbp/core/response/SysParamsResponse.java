/*
 * Carries the system parameters of a response and prints them after the base response text.
 */
package com.lanvitia.ssbp.core.response;

import android.text.TextUtils;

import com.lanvitia.ssbp.core.model.SSBPSysParam;

import java.util.ArrayList;
import java.util.List;

public class SysParamsResponse extends BaseResponse {
	private static final long serialVersionUID = -1180387736149597532L;

	private List<SSBPSysParam> sysParams;
	
	/**
	 * An unset list becomes an empty one kept in the field, so toString prints sysParams:[] rather
	 * than failing.
	 */
	public List<SSBPSysParam> getSysParams() {
		if (sysParams == null) 
			sysParams = new ArrayList<SSBPSysParam>();

		return sysParams;
	}

	public void setSysParams(List<SSBPSysParam> sysParams) {
		this.sysParams = sysParams;
	}
	
	@Override
	public String toString() {
		String data = super.toString();
		data = data + " sysParams:[";
		// Each parameter prints through its own toString, with single spaces between them.
		data = data + TextUtils.join(" ", getSysParams());
		data = data + "]";
		return data;
	}
}
