package com.lanvitia.ssbp.core.request;


/**
 * An offer or ad request: locale, idfa and the push it answers, if any.
 */
public class OfferRequest extends DeviceRequest {
	private static final long serialVersionUID = -577644973618892065L;

	private String localeId;
	private String idfa;
	private String pushId;

	public String getLocaleId() {
		return localeId;
	}

	public void setLocaleId(String localeId) {
		this.localeId = localeId;
	}

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
}
