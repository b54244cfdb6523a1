package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * A key and value pair, as the server sends offer and ad texts and links.
 */
public class SSBPStore implements Serializable {
	private static final long serialVersionUID = -3396862126966315800L;

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
