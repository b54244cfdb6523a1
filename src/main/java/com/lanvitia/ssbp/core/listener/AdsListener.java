/*
 * Callback that receives an ad's type, header and body as separate strings.
 */
package com.lanvitia.ssbp.core.listener;

public interface AdsListener {

    // 広告を受け取った
    public void onAds(String adsType, String header, String body);
}
