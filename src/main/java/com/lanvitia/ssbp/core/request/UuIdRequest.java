/*
 * Sends the uuid list version the client holds, null until set, alongside the base request fields.
 */
package com.lanvitia.ssbp.core.request;

public class UuIdRequest extends BaseRequest {
	private static final long serialVersionUID = -3557325596345178289L;

	private String uuidListVersion = null;

	public String getUuidListVersion() {
		return uuidListVersion;
	}

	public void setUuidListVersion(String uuidListVersion) {
		this.uuidListVersion = uuidListVersion;
	}

}
