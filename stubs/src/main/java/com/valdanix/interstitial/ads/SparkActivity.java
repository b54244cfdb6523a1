// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.interstitial.ads;

import android.content.Context;

import com.valdanix.common.AdReport;

import java.util.Map;

/**
 * The Spark (VPAID) interstitial's activity: the same HTML display as CDAdActivity.
 */
public class SparkActivity extends CDAdActivity {

    public static void preRenderHtml(CustomEventInterstitial customEventInterstitial, Context context,
                                     CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener,
                                     String htmlData, long broadcastIdentifier, Map<String, String> serverExtras) {
        customEventInterstitialListener.onInterstitialLoaded();
    }

    public static void start(Context context, AdReport adReport, String htmlData, long broadcastIdentifier,
                             Map<String, String> serverExtras) {
        startHtmlActivity(context, SparkActivity.class, htmlData, broadcastIdentifier);
    }
}
