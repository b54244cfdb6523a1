/*
 * One system parameter: a key and a value, both strings and null until set.
 */
package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * One system parameter sent by the server.
 */
public class SSBPSysParam implements Serializable {
	private static final long serialVersionUID = 3632904135240985222L;

	private String sysKey;
	private String sysValue;

	public String getSysKey() {
		return sysKey;
	}

	public void setSysKey(String sysKey) {
		this.sysKey = sysKey;
	}

	public String getSysValue() {
		return sysValue;
	}

	public void setSysValue(String sysValue) {
		this.sysValue = sysValue;
	}
}
