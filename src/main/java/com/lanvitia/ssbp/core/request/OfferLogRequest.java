/*
 * Holds the offer logs sent with a device request, as a list that reads as empty rather than null.
 */
package com.lanvitia.ssbp.core.request;

import com.lanvitia.ssbp.core.model.SSBPOfferLog;

import java.util.ArrayList;
import java.util.List;

public class OfferLogRequest extends DeviceRequest {
	private static final long serialVersionUID = 2651808153724592385L;

	private List<SSBPOfferLog> offers;

	/**
	 * The created list is stored, so entries added to the returned list are kept.
	 */
	public List<SSBPOfferLog> getOffers() {
		if (offers == null)
			offers = new ArrayList<SSBPOfferLog>();
		return offers;
	}

	public void setOffers(List<SSBPOfferLog> offers) {
		this.offers = offers;
	}
}
