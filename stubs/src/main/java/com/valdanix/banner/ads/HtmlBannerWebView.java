// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.banner.ads;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView that shows a banner's HTML and reports the banner as loaded to its listener.
 */
public class HtmlBannerWebView extends WebView {

    private final CustomEventBanner.CustomEventBannerListener mListener;

    public HtmlBannerWebView(Context context, CustomEventBanner.CustomEventBannerListener listener) {
        super(context);
        mListener = listener;
    }

    public void loadHtmlResponse(String htmlResponse) {
        loadDataWithBaseURL(null, htmlResponse, "text/html", "UTF-8", null);
        if (mListener != null) {
            mListener.onBannerLoaded(this);
        }
    }
}
