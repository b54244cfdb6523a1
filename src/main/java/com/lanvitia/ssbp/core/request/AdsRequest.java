/*
 * Adds an ad type and a size, both plain strings, to the beacon offer request it extends.
 */
package com.lanvitia.ssbp.core.request;

public class AdsRequest extends BeaconOfferRequest {
	/**
	 * Read and written through getAdsType and setAdsType.
	 */
	private String adType;

	public String getAdsType() {
		return adType;
	}

	public void setAdsType(String adsType) {
		this.adType = adsType;
	}
	
	private String size;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

}
