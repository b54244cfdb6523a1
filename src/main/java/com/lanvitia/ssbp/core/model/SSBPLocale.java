package com.lanvitia.ssbp.core.model;

import java.io.Serializable;

/**
 * A locale of the app. localeStrings lists the device locales it covers, such as "ja,ja_JP"; localeDefault is 1 for the default.
 */
public class SSBPLocale implements Serializable {
	private static final long serialVersionUID = -2232218985581966142L;

	private String localeId;
	private String localeName;
	private String localeStrings;
	private int localeDefault;

	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public String getLocaleName() {
		return localeName;
	}

	public void setLocaleName(String localeName) {
		this.localeName = localeName;
	}

	public String getLocaleStrings() {
		return localeStrings;
	}

	public void setLocaleStrings(String localeStrings) {
		this.localeStrings = localeStrings;
	}

	public int getLocaleDefault() {
		return localeDefault;
	}

	public void setLocaleDefault(int localeDefault) {
		this.localeDefault = localeDefault;
	}
}
