/*
 * Turns popup ad callbacks from the shared SSBPAdsManager into launches of the SSBPAdsInterstitial
 * activity. The constructor registers a popup listener whose callbacks record the kind of HTML in
 * mType and pass it to one of three show methods; each tells the caller's interstitial listener
 * the ad loaded and, when popups are enabled and the HTML differs from the last one, calls onShow.
 * State lives on the manager singleton: mAdsPopupHtml holds the last accepted HTML and
 * mAdsPopupShowing blocks a second launch. Set the interstitial listener before ads arrive, since
 * onShow hands over whichever listener is set then.
 */
package com.lanvitia.ssbp.lite.ads;

import android.content.Context;
import android.content.Intent;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.core.db.TSsbpAds;

public final class SSBPAdsPopup {

    private static final String TAG = SSBPAdsPopup.class.getSimpleName() + " - ";

    public enum AdsSize {
        SMALL,
        MEDIUM,
        LARGE
    }

    public enum AdsTime {
        TIME_ALWAYS,
        TIME_ONCE,
        TIME_5M,
        TIME_15M,
        TIME_30M,
        TIME_1H,
        TIME_3H,
        TIME_6H,
        TIME_12H,
        TIME_24H
    }

    public enum AdsContent {
        NONE,
        SSBP,
        TAG,
        TAG_SS
    }

    /**
     * Written by each popup callback just before the matching show method runs, then sent as the
     * "type" extra so the interstitial knows which kind of HTML it received.
     */
    private int mType = 0;                                                          // type:1 - SSBP | type:2 - TAG | type:3 - TAG_SS | type:0 - NONE

    private Context context;

    /**
     * Last record passed to onData; onShow reads only its adsId, so an id reaches the interstitial
     * only if onData came before the show callback.
     */
    private TSsbpAds mSsbpAds;

    public SSBPAdsPopup(Context context) {
        this.context = context;

        // Initialize...
        initData();
    }

    /**
     * Initial Data...
     */
    private void initData() {
        // Set Listener
        SSBPAdsManager.getInstance(context).setAdsPopupListener(onShowAdsPopupListener());
        SSBPAdsManager.getInstance(context).setAdsInterstitialListener(onShowAdsInterstitialListener());
    }

    /**
     * Add Ads...
     *
     * @param adsSize
     */
    public void initAds(AdsSize adsSize) {
        SSBPAdsManager.getInstance(context).initAdsPopup(adsSize);
    }

    /**
     * Reload Ads...
     */
    public void onReloadAds() {
        // The refresh runs only while popups are enabled, but onInterstitialRequested is sent
        // either way, so the caller hears of a request even when popups are disabled.
        if (SSBPAdsManager.getInstance(context).getAdsPopupEnable()) {
            SSBPAdsManager.getInstance(context).onRefreshPopup();
        }

        if (mSSBPAdsInterstitialListener != null) {
            mSSBPAdsInterstitialListener.onInterstitialRequested();
        }
    }

    /**
     * Set time show Popup ..
     *
     * @param timeRepeat
     */
    public void setTimeShowPopup(AdsTime timeRepeat) {
        SSBPAdsManager.getInstance(context).setTimeShowPopup(timeRepeat);
    }

    public boolean getAdsPopupEnable() {
        return SSBPAdsManager.getInstance(context).getAdsPopupEnable();
    }

    public void setAdsPopupEnable(boolean enable) {
        SSBPAdsManager.getInstance(context).setAdsPopupEnable(enable);
    }

    /**
     * Show Ads SSBP ...
     *
     * @param html
     */
    private void onShowAds(String html) {
        // onInterstitialLoaded is sent before the enabled check, so the caller hears "loaded" even
        // when nothing will be shown.
        try {
            if (mSSBPAdsInterstitialListener != null) {
                mSSBPAdsInterstitialListener.onInterstitialLoaded();
            }

            if (SSBPAdsManager.getInstance(context).getAdsPopupEnable()) {
                // show only when the html is new or changed
                boolean isShow = false;
                // Deduplicates against the HTML stored on the manager, ignoring case: with nothing
                // stored, "A" is stored and shown; a later "a" matches and is skipped; a later "B"
                // replaces it and is shown. The stored value changes even if onShow then finds a
                // popup already showing, so that HTML is not retried when it arrives again.
                if (SSBPAdsManager.getInstance(context).mAdsPopupHtml == null) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                } else {
                    if (!SSBPAdsManager.getInstance(context).mAdsPopupHtml.equalsIgnoreCase(html)) {
                        SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                        isShow = true;
                    }
                }

                LogUtil.w(TAG, "onShowAds - isShow=" + isShow);
                if (isShow) {
                    onShow(html, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show Ads - TAG
     *
     * @param html
     */
    private void onShowAdTag(String html) {
        try {
            if (mSSBPAdsInterstitialListener != null) {
                mSSBPAdsInterstitialListener.onInterstitialLoaded();
            }

            if (SSBPAdsManager.getInstance(context).getAdsPopupEnable()) {
                // show only when the html is new or changed
                boolean isShow = false;
                if (SSBPAdsManager.getInstance(context).mAdsPopupHtml == null) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                } else {
                    if (!SSBPAdsManager.getInstance(context).mAdsPopupHtml.equalsIgnoreCase(html)) {
                        SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                        isShow = true;
                    }
                }

                if (isShow) {
                    // Tag HTML is the only kind sent with a non-null "url" extra; the other two
                    // paths send null.
                    onShow(html, "http://localhost/");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show Ads - TAG_SS
     *
     * @param html
     */
    private void onShowAdTagSs(String html) {
        // Identical to onShowAds apart from the missing log line; only mType, set by the caller,
        // tells the two apart in the interstitial.
        try {
            if (mSSBPAdsInterstitialListener != null) {
                mSSBPAdsInterstitialListener.onInterstitialLoaded();
            }

            if (SSBPAdsManager.getInstance(context).getAdsPopupEnable()) {
                // show only when the html is new or changed
                boolean isShow = false;
                if (SSBPAdsManager.getInstance(context).mAdsPopupHtml == null) {
                    SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                    isShow = true;
                } else {
                    if (!SSBPAdsManager.getInstance(context).mAdsPopupHtml.equalsIgnoreCase(html)) {
                        SSBPAdsManager.getInstance(context).mAdsPopupHtml = html;
                        isShow = true;
                    }

                }

                if (isShow) {
                    onShow(html, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handle Show Ads Popup..
     *
     * @return
     */
    private SSBPAdsManager.SSBPAdsListener onShowAdsPopupListener() {
        // Each show callback sets mType before delegating, since onShow reads it when building the
        // intent.
        return new SSBPAdsManager.SSBPAdsListener() {
            @Override
            public void showAds(String html) {
                mType = 1;
                onShowAds(html);
            }

            @Override
            public void showAdTag(String html) {
                mType = 2;
                onShowAdTag(html);
            }

            @Override
            public void showAdTagSs(String html) {
                mType = 3;
                onShowAdTagSs(html);
            }

            @Override
            public void showNoData() {
                // No data resets mType to 0 and reports a failure with an empty message; nothing
                // is launched.
                mType = 0;
                if (mSSBPAdsInterstitialListener != null) {
                    mSSBPAdsInterstitialListener.onInterstitialFailed("");
                }
            }

            @Override
            public void onData(TSsbpAds ssbpAds) {
                mSsbpAds = ssbpAds;
            }
        };
    }

    /**
     * Handle Show Ads Interstitial...
     *
     * @return
     */
    private SSBPAdsManager.SSBPAdsInterstitialListener onShowAdsInterstitialListener() {
        // Close events are only logged; this listener does not reset the manager's showing flag.
        return new SSBPAdsManager.SSBPAdsInterstitialListener() {
            @Override
            public void onClose() {
                LogUtil.e(TAG, "onShowAdsInterstitialListener - onClose");
            }
        };
    }

    /**
     * Show Interstitial...
     *
     * @param html
     * @param url
     */
    private void onShow(String html, String url) {
        LogUtil.w(TAG, "onShow");
        // Only one interstitial at a time: the flag is checked here and set just before
        // startActivity, and nothing in this class clears it.
        if (!isShowing()) {
            try {
                // The listener current at this moment is handed to the manager; a listener set
                // later is not passed on until the next show.
                SSBPAdsManager.getInstance(context).setSSBPAdsInterstitialListener(mSSBPAdsInterstitialListener);
                Intent intent = new Intent(context, SSBPAdsInterstitial.class);
                // If an SSBPAdsInterstitial is already in the task, activities above it are
                // cleared and it receives this intent instead of a second copy starting.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("html", html);
                intent.putExtra("url", url);

                if (mSsbpAds != null) {
                    // A blank or whitespace-only adsId is left out, so the extra is either a
                    // non-blank id or absent.
                    if (mSsbpAds.adsId != null && mSsbpAds.adsId.trim().length() > 0) {
                        intent.putExtra("ads_id", mSsbpAds.adsId);
                    }
                }

                intent.putExtra("type", mType);
                SSBPAdsManager.getInstance(context).mAdsPopupShowing = true;
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private boolean isShowing() {
        return SSBPAdsManager.getInstance(context).mAdsPopupShowing;
    }

    // SSBPAdsInterstitialListener
    private SSBPAdsInterstitialListener mSSBPAdsInterstitialListener;

    public SSBPAdsInterstitialListener getSSBPAdsInterstitialListener() {
        return mSSBPAdsInterstitialListener;
    }

    /**
     * Every callback and reload reads this at the moment it runs; null silences all interstitial
     * notifications from this class.
     */
    public void setSSBPAdsInterstitialListener(SSBPAdsInterstitialListener SSBPAdsInterstitialListener) {
        this.mSSBPAdsInterstitialListener = SSBPAdsInterstitialListener;
    }

}
