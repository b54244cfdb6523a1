/*
 * Serializable model of one ad: id, name, action, text and link lists of key/value SSBPStore
 * entries, and a start and end date. The list getters create an empty list the first time they
 * find null and keep it. This lets callers add to the returned list, and lets toString join it
 * without a null check. Setters store the given reference as is, including null, and the next
 * getter call then replaces a null with a new empty list.
 */
package com.lanvitia.ssbp.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SSBPAds implements Serializable {

	private String adId;
    private String adName;
    private String adAction;

    private List<SSBPStore> adTexts;
    private List<SSBPStore> adLinks;

	/**
	 * Both dates may stay null, and toString then prints them as "null".
	 */
	private Date adStartAt;
    private Date adEndAt;

    public String getAdsId() {
        return adId;
    }

    public void setAdsId(String AdsId) {
        this.adId = AdsId;
    }

    public String getAdsName() {
        return adName;
    }

    public void setAdsName(String AdsName) {
        this.adName = AdsName;
    }

    public String getAdsAction() {
        return adAction;
    }

    public void setAdsAction(String AdsAction) {
        this.adAction = AdsAction;
    }

    public List<SSBPStore> getAdsTexts() {
        if(this.adTexts == null){
            this.adTexts = new ArrayList<>();
        }
        return adTexts;
    }

    public void setAdsTexts(List<SSBPStore> AdsTexts) {
        this.adTexts = AdsTexts;
    }

    public List<SSBPStore> getAdsLinks() {
        if(this.adLinks == null){
            this.adLinks = new ArrayList<>();
        }
        return adLinks;
    }

    public void setAdsLinks(List<SSBPStore> AdsLinks) {
        this.adLinks = AdsLinks;
    }

    public Date getAdsStartAt() {
        return adStartAt;
    }

    public void setAdsStartAt(Date AdsStartAt) {
        this.adStartAt = AdsStartAt;
    }

    public Date getAdsEndAt() {
        return adEndAt;
    }

    public void setAdsEndAt(Date AdsEndAt) {
        this.adEndAt = AdsEndAt;
    }

    @Override
    public String toString() {
        String data;
        data = "AdsId:"+ adId +  " AdsName:"+ adName + " AdsAction:" + adAction;
        data = data + " AdsTexts[";
        // TextUtils.join uses each SSBPStore's toString and separates entries with single spaces,
        // so an empty list prints as "AdsTexts[]".
        data = data + TextUtils.join(" ", getAdsTexts());
        data = data + "]";
        data = data + " AdsLinks[";
        data = data + TextUtils.join(" ", getAdsLinks());
        data = data + "]";
        data = data + " AdsStartAt:"+ adStartAt + " AdsEndAt:" + adEndAt;
        return data;
    }
}
