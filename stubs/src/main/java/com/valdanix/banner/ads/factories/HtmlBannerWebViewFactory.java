// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.banner.ads.factories;

import android.content.Context;

import com.valdanix.banner.ads.CustomEventBanner;
import com.valdanix.banner.ads.HtmlBannerWebView;
import com.valdanix.common.AdReport;

public class HtmlBannerWebViewFactory {

    /** Scrolling, redirect, click-through and click action are not used by the stand-in. */
    public static HtmlBannerWebView create(Context context, AdReport adReport,
                                           CustomEventBanner.CustomEventBannerListener customEventBannerListener,
                                           boolean isScrollable, String redirectUrl, String clickthroughUrl,
                                           String clickAction) {
        return new HtmlBannerWebView(context, customEventBannerListener);
    }
}
