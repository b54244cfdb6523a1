// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.interstitial.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valdanix.common.AdReport;

import java.util.Map;

/**
 * Full-screen activity that shows the interstitial's HTML in a WebView; it broadcasts shown on
 * create and dismissed on destroy.
 */
public class CDAdActivity extends Activity {
    public static final String HTML_RESPONSE_BODY_KEY = "Html-Response-Body";

    private WebView mWebView;
    private long mBroadcastIdentifier;

    /** Nothing needs rendering ahead of time here: the HTML is ready, so the ad counts as loaded. */
    public static void preRenderHtml(CustomEventInterstitial customEventInterstitial, Context context, AdReport adReport,
                                     CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
                                     String htmlData, boolean isScrollable, String redirectUrl, String clickthroughUrl,
                                     long broadcastIdentifier, Map<String, String> serverExtras) {
        customEventInterstitialListener.onInterstitialLoaded();
    }

    public static void start(Context context, String htmlData, AdReport adReport, boolean isScrollable,
                             String redirectUrl, String clickthroughUrl, long broadcastIdentifier,
                             Map<String, String> serverExtras) {
        startHtmlActivity(context, CDAdActivity.class, htmlData, broadcastIdentifier);
    }

    static void startHtmlActivity(Context context, Class<? extends Activity> activityClass, String htmlData,
                                  long broadcastIdentifier) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(HTML_RESPONSE_BODY_KEY, htmlData);
        intent.putExtra(EventForwardingBroadcastReceiver.BROADCAST_IDENTIFIER_KEY, broadcastIdentifier);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastIdentifier = getIntent().getLongExtra(EventForwardingBroadcastReceiver.BROADCAST_IDENTIFIER_KEY, -1);

        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.loadDataWithBaseURL(null, getIntent().getStringExtra(HTML_RESPONSE_BODY_KEY), "text/html", "UTF-8", null);

        EventForwardingBroadcastReceiver.broadcastAction(this, mBroadcastIdentifier,
                EventForwardingBroadcastReceiver.ACTION_INTERSTITIAL_SHOW);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        EventForwardingBroadcastReceiver.broadcastAction(this, mBroadcastIdentifier,
                EventForwardingBroadcastReceiver.ACTION_INTERSTITIAL_DISMISS);
        super.onDestroy();
    }
}
