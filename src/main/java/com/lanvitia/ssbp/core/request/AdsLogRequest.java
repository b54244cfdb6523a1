/*
 * A device request that carries an ad tap: the ad, a type, a tap timestamp and idfa, all null
 * until set.
 */
package com.lanvitia.ssbp.core.request;


/**
 * An ad tap log.
 */
public class AdsLogRequest extends DeviceRequest {
	private static final long serialVersionUID = 1550230457686260950L;

	private String idfa;
	/**
	 * The accessors are named getAdsId and setAdsId, not getAdId.
	 */
	private String adId;
	private Integer type;
	private String tapTimestamp;

	public String getIdfa() {
		return idfa;
	}

	public void setIdfa(String idfa) {
		this.idfa = idfa;
	}

	public String getAdsId() {
		return adId;
	}

	public void setAdsId(String adId) {
		this.adId = adId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTapTimestamp() {
		return tapTimestamp;
	}

	public void setTapTimestamp(String tapTimestamp) {
		this.tapTimestamp = tapTimestamp;
	}
}
