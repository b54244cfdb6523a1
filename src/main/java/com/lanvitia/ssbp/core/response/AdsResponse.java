/*
 * Holds the ads a response returned, an SSBPAdTag and a separate adTagSs string. toString prints
 * all three after the base response text.
 */
package com.lanvitia.ssbp.core.response;

import android.text.TextUtils;

import com.lanvitia.ssbp.core.model.SSBPAdTag;
import com.lanvitia.ssbp.core.model.SSBPAds;

import java.util.ArrayList;
import java.util.List;

public class AdsResponse extends BaseResponse {
	private List<SSBPAds> ads;

	/**
	 * Creates and keeps an empty list when none was set, so neither toString nor callers see null.
	 */
	public List<SSBPAds> getAds() {
		if (ads == null)
			ads = new ArrayList<SSBPAds>();
		return ads;
	}

	public void setAds(List<SSBPAds> ads) {
		this.ads = ads;
	}

	private SSBPAdTag adTag;
	private String adTagSs;
	
	public SSBPAdTag getTag() {
		return adTag;
	}

	public void setTag(SSBPAdTag adTag) {
		this.adTag = adTag;
	}
	
	public String getTagSs() {
		return adTagSs;
	}

	public void setTagSs(String adTagSs) {
		this.adTagSs = adTagSs;
	}

	@Override
	public String toString() {
		String data = super.toString();
		data = data + " ads:[";
		// Each ad prints through its own toString, joined by single spaces. An empty list prints
		// as ads:[].
		data = data + TextUtils.join(" ", getAds());
		data = data + "]";
		data = data + " - tag:" + adTag;
		data = data + " - adTagSs:" + adTagSs;
		return data;
	}
	
}
