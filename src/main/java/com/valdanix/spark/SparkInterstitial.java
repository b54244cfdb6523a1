/*
 * Interstitial ad that renders its HTML response inside a fetched template. extractExtras keeps
 * the response body in mHtmlData with line separators removed. preRenderHtml then loads the saved
 * template for the VPAID source URL, and on success preRenderVpaidHtml fills the template's
 * placeholders and hands the page to SparkActivity for pre-rendering. showInterstitial later
 * starts SparkActivity with whatever mHtmlData holds, so it expects the fill to have run first.
 */
package com.valdanix.spark;

import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.common.CDAdDeviceInfo;
import com.valdanix.common.util.DeviceUtils;
import com.valdanix.common.util.Utils;
import com.valdanix.interstitial.ads.CustomEventInterstitial;
import com.valdanix.interstitial.ads.ResponseBodyInterstitial;
import com.valdanix.interstitial.ads.SparkActivity;
import com.valdanix.network.response.TypeParser;

import java.util.Map;

public class SparkInterstitial extends ResponseBodyInterstitial {

    /**
     * Holds the raw response body after extractExtras, then the filled template page after
     * preRenderVpaidHtml.
     */
    @Nullable protected String mHtmlData;

    @Override
    protected void extractExtras(Map<String, String> serverExtras) {
        mHtmlData = serverExtras.get("Html-Response-Body");
        mHtmlData = mHtmlData.replace(System.getProperty("line.separator"), "");
    }

    @Override
    protected void preRenderHtml(@NonNull final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, final Map<String, String> serverExtras) {
        // On failure the listener gets VPAID_SOURCE_URL_ERROR and nothing is pre-rendered.
        Utils.getSavedVpaidHTML(serverExtras.get("VPAID_SOURCE_URL"), mContext, new Utils.VpaidSourceListener() {
            @Override
            public void onSuccess(String html) {
                preRenderVpaidHtml(html, customEventInterstitialListener, serverExtras);

            }

            @Override
            public void onFailure() {
                customEventInterstitialListener.onInterstitialFailed(CDAdErrorCode.VPAID_SOURCE_URL_ERROR);

            }
        });


    }

    protected void preRenderVpaidHtml(String html, @NonNull final CustomEventInterstitial.CustomEventInterstitialListener customEventInterstitialListener, final Map<String, String> serverExtras) {
        // SCREEN_ORIENTATION_PORTRAIT is passed as the fallback for the orientation extra.
        int orientation = TypeParser.parseInteger(serverExtras.get("com.chalkdigitalorientation"), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Replace w,h with device size by spark orientation
        int width = CDAdDeviceInfo.deviceInfo(mContext).getW();
        int height = CDAdDeviceInfo.deviceInfo(mContext).getH();
        // Swap only when an orientation is specified and it differs from the current one.
        // E.g. a 1080x1920 portrait device asked for 0 renders 1920 wide, 1080 high.
        if (orientation != DeviceUtils.getScreenOrientation(mContext) && orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            int temp = height;
            height = width;
            width = temp;
        }
        // Each replace swaps every literal occurrence. The body goes in first, so placeholder
        // words inside the body are replaced too. The timer margin is fixed at 54px.
        mHtmlData = html
                .replace("vast_response", mHtmlData)
                .replace("ad_width", width + "")
                .replace("ad_height", height + "")
                .replace("timer_bottom_margin", "54px");
        SparkActivity.preRenderHtml(this, mContext, customEventInterstitialListener,
                mHtmlData, mBroadcastIdentifier, mServerExtras);
    }

    @Override
    public void showInterstitial() {
        SparkActivity.start(mContext, mAdReport, mHtmlData, mBroadcastIdentifier, mServerExtras);
    }

}
