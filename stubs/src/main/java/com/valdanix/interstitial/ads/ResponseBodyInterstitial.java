// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.interstitial.ads;

import android.content.Context;

import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.common.AdReport;
import com.valdanix.common.CDAdSize;
import com.valdanix.common.util.Utils;
import com.valdanix.mediation.CDMediationAdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial whose ad comes in the server extras under "Html-Response-Body".
 */
public abstract class ResponseBodyInterstitial extends CustomEventInterstitial {

    protected Context mContext;
    protected AdReport mAdReport;
    protected long mBroadcastIdentifier;
    protected HashMap<String, String> mServerExtras;
    private EventForwardingBroadcastReceiver mBroadcastReceiver;

    protected abstract void extractExtras(Map<String, String> serverExtras);

    protected abstract void preRenderHtml(CustomEventInterstitialListener customEventInterstitialListener,
                                          Map<String, String> serverExtras);

    @Override
    protected void loadInterstitial(Context context,
                                    CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    CDMediationAdRequest mediationSettings,
                                    CDAdSize cdAdSize,
                                    HashMap<String, String> serverExtras) {
        mContext = context;
        mServerExtras = serverExtras;

        if (serverExtras == null || !serverExtras.containsKey("Html-Response-Body")) {
            customEventInterstitialListener.onInterstitialFailed(CDAdErrorCode.NETWORK_INVALID_STATE);
            return;
        }

        extractExtras(serverExtras);
        mBroadcastIdentifier = Utils.generateUniqueId();
        mBroadcastReceiver = new EventForwardingBroadcastReceiver(customEventInterstitialListener, mBroadcastIdentifier);
        mBroadcastReceiver.register(mBroadcastReceiver, context);

        preRenderHtml(customEventInterstitialListener, serverExtras);
    }

    @Override
    protected void onInvalidate() {
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister(mBroadcastReceiver);
        }
    }

    @Override
    protected String getId() {
        return "";
    }
}
