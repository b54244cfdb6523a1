/*
 * Serializable model of one offer as handed to listeners: id, name, action, text and link lists of
 * SSBPStore entries, and a validity window. The list getters replace null with a new empty list
 * and keep it. This means callers always get a list they can add to, and toString never joins
 * null. Setters keep whatever reference they are given.
 */
package com.lanvitia.ssbp.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SSBPOffer implements Serializable {

    /**
     * A fixed id keeps serialized offers readable across compatible changes to the class.
     */
    private static final long serialVersionUID = -3621044592748241738L;
	private String offerId;
    private String offerName;
    private String offerAction;

    /**
     * May be null until the first getter call, even after setOfferTexts(null).
     */
    private List<SSBPStore> offerTexts;
    private List<SSBPStore> offerLinks;

	/**
	 * Both dates may remain null, and toString prints them as "null".
	 */
	private Date offerStartAt;
    private Date offerEndAt;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getOfferName() {
        return offerName;
    }

    public void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public String getOfferAction() {
        return offerAction;
    }

    public void setOfferAction(String offerAction) {
        this.offerAction = offerAction;
    }

    public List<SSBPStore> getOfferTexts() {
        if(this.offerTexts == null){
            this.offerTexts = new ArrayList<>();
        }
        return offerTexts;
    }

    public void setOfferTexts(List<SSBPStore> offerTexts) {
        this.offerTexts = offerTexts;
    }

    public List<SSBPStore> getOfferLinks() {
        if(this.offerLinks == null){
            this.offerLinks = new ArrayList<>();
        }
        return offerLinks;
    }

    public void setOfferLinks(List<SSBPStore> offerLinks) {
        this.offerLinks = offerLinks;
    }

    public Date getOfferStartAt() {
        return offerStartAt;
    }

    public void setOfferStartAt(Date offerStartAt) {
        this.offerStartAt = offerStartAt;
    }

    public Date getOfferEndAt() {
        return offerEndAt;
    }

    public void setOfferEndAt(Date offerEndAt) {
        this.offerEndAt = offerEndAt;
    }

    @Override
    public String toString() {
        String data;
		data = "offerId:"+ offerId +  " offerName:"+ offerName + " offerAction:" + offerAction;
        data = data + " offerTexts[";
        // Joins each SSBPStore's toString with single spaces, so an empty list prints as
        // "offerTexts[]".
        data = data + TextUtils.join(" ", getOfferTexts());
        data = data + "]";
        data = data + " offerLinks[";
        data = data + TextUtils.join(" ", getOfferLinks());
        data = data + "]";
        data = data + " offerStartAt:"+ offerStartAt + " offerEndAt:" + offerEndAt;
        return data;
    }
}
