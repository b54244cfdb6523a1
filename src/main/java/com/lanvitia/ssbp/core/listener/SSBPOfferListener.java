package com.lanvitia.ssbp.core.listener;

/**
 * Note that ssbpOfferGetURL takes the offer action first, then the URL.
 */
public interface SSBPOfferListener {

    // オファー情報.IDを渡す
    public void ssbpOfferAddOffer(String offerId);

    // オファー情報.URLを渡す
    public void ssbpOfferGetURL(String action, String url);
}
