// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.banner.ads;

import android.content.Context;
import android.view.View;

import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.common.CDAdSize;
import com.valdanix.mediation.CDMediationAdRequest;

import java.util.Map;

public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, CDAdSize adSize,
                                       CDMediationAdRequest mediationSettings,
                                       Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    protected abstract String getId();

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(CDAdErrorCode errorCode);
    }
}
