/*
 * Callbacks a host implements to follow an interstitial's lifecycle; the activity obtains its
 * instance from the manager when created.
 */
package com.lanvitia.ssbp.lite.ads;

public interface SSBPAdsInterstitialListener {
    public void onInterstitialRequested();
    public void onInterstitialLoaded();
    public void onInterstitialFailed(String error);
    public void onInterstitialShown();
    public void onInterstitialClicked();
    public void onInterstitialVideoEnded();
    public void onLeaveApplication();
    public void onInterstitialDismissed();
}
