// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.interstitial.ads;

import android.content.Context;

import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.common.CDAdSize;
import com.valdanix.mediation.CDMediationAdRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class CustomEventInterstitial {

    protected abstract void loadInterstitial(Context context,
                                             CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras,
                                             CDMediationAdRequest mediationSettings,
                                             CDAdSize cdAdSize,
                                             HashMap<String, String> serverExtras);

    public abstract void showInterstitial();

    protected abstract void onInvalidate();

    protected abstract String getId();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(CDAdErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();
    }
}
