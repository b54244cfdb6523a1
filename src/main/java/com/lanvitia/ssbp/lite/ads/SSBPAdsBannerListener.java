/*
 * Callbacks a host implements to follow a banner's lifecycle, each receiving the banner view that
 * raised the event.
 */
package com.lanvitia.ssbp.lite.ads;

import android.view.View;

public interface SSBPAdsBannerListener {
    public void onBannerRequested(View ad);
    public void onBannerLoaded(View ad);
    public void onBannerFailed(View ad, String error);
    public void onBannerExpanded(View ad);
    public void onBannerCollapsed(View ad);
    public void onBannerClicked(View ad);
    public void onLeaveApplication(View ad);
}
