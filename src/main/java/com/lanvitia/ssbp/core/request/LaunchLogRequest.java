/*
 * Adds an idfa and a tap timestamp, kept as an unparsed string, to the device request.
 */
package com.lanvitia.ssbp.core.request;

public class LaunchLogRequest extends DeviceRequest {
	
	private String idfa;

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	private String tapTimestamp;
	
	public String getTapTimestamp() {
		return tapTimestamp;
	}
	
	public void setTapTimestamp(String tapTimestamp) {
		this.tapTimestamp = tapTimestamp;
	}
}
