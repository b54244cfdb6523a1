package com.lanvitia.ssbp.core.listener;

/**
 * Note that ssbpOfferGetURL takes the link first, then the title.
 */
public interface SSBPOfferListener {

    // オファー情報.IDを渡す
    public void ssbpOfferAddOffer(String pushId);

    // オファー情報.URLを渡す
    public void ssbpOfferGetURL(String link, String title);
}
