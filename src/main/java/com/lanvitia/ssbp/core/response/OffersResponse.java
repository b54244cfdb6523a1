/*
 * Carries the offers of a response. getOffers never yields null, and toString appends the offers
 * space-separated inside brackets after the base text.
 */
package com.lanvitia.ssbp.core.response;

import android.text.TextUtils;

import com.lanvitia.ssbp.core.model.SSBPOffer;

import java.util.ArrayList;
import java.util.List;

public class OffersResponse extends BaseResponse {
	private static final long serialVersionUID = -5395366366752530642L;

	private List<SSBPOffer> offers;

	public List<SSBPOffer> getOffers() {
		if (offers == null)
			offers = new ArrayList<SSBPOffer>();
		return offers;
	}

	public void setOffers(List<SSBPOffer> offers) {
		this.offers = offers;
	}

	@Override
	public String toString() {
		String data = super.toString();
		data = data + " offers:[";
		// For two offers a and b this adds " offers:[a b]".
		data = data + TextUtils.join(" ", getOffers());
		data = data + "]";
		return data;
	}
}
