/*
 * Hosts one ad WebView inside a vertical, centered LinearLayout and lets SSBPAdsManager decide
 * what it shows. Every constructor runs initView, which configures the WebView and registers a
 * listener with the manager. The manager then pushes HTML through showAds, showAdTag, showAdTagSs
 * or showNoData, and each of these sets mType before loading the page; it pushes the current ad
 * record through onData. A finger lift on the WebView sends at most one successful tap log per ad
 * id until onReloadAds clears that record, and link clicks are handed to the manager's browser
 * opener.
 */
package com.lanvitia.ssbp.lite.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.core.db.TSsbpAds;
import com.lanvitia.ssbp.core.listener.SSBPListener;

import java.util.HashMap;

public final class SSBPAdsBanner extends LinearLayout {
    private static final String TAG = SSBPAdsBanner.class.getSimpleName() + " - ";
    /**
     * Created once in initView and reused for every ad; the show methods only reload its content,
     * and they attach it to this layout only while it has no parent.
     */
    private WebView mWebView;
    /**
     * Kept so each show method can reset the WebView height to WRAP_CONTENT before loading new
     * content.
     */
    private LinearLayout.LayoutParams paramWebView;
    private Context context;

    public enum AdsSize{SMALL, MEDIUM, LARGE}

    public enum AdsType {TEXT, BANNER}

    public enum AdsContent {NONE, SSBP, TAG, TAG_SS}
    /**
     * Optional host callback; every call site checks it for null, so leaving it unset just
     * silences the events.
     */
    private SSBPAdsBannerListener mSSBPAdsBannerListener;

    /**
     * Current ad record delivered through the manager's onData; the touch handler reads its adsId
     * to decide which ad a tap is logged against.
     */
    private TSsbpAds mSsbpAds;

    /**
     * Ad ids whose tap log the manager reported as sent; an id mapped to true suppresses further
     * tap logs until onReloadAds clears the map.
     */
    private HashMap<String, Boolean> mHashMapLogSend = new HashMap<>();
    /**
     * Set while a tap-log request is pending, so another release in the meantime sends nothing;
     * cleared by the request's callback or at once when no request is made.
     */
    private boolean isLogSending = false;
    /**
     * Kind of content now shown: 1 after showAds, 2 after showAdTag, 3 after showAdTagSs, and 0
     * after showNoData or before anything is shown; taps are logged only when it is above 0.
     */
    private int mType = 0;

    public SSBPAdsBanner(Context context) {
        super(context);
        initView(context);
    }

    public SSBPAdsBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SSBPAdsBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the WebView and then registers with the manager through initData; with a null context
     * the view setup is skipped, though initData still runs. Any exception is printed and
     * swallowed, so a failed setup does not escape the constructor.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void initView(final Context context) {
        try {
            if(context != null) {
                this.setOrientation(LinearLayout.VERTICAL);

                this.context = context;
                this.setGravity(Gravity.CENTER);
                mWebView = new WebView(context);
                paramWebView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramWebView.gravity = Gravity.CENTER;
                paramWebView.setMargins(0, 1, 0, 0);
                mWebView.setLayoutParams(paramWebView);

                // The returned manager is discarded here; later code fetches it again through
                // getInstance each time it needs it.
                SSBPAdsManager.getInstance(context);
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);
                mWebView.getSettings().setLoadsImagesAutomatically(true);
                mWebView.getSettings().setDomStorageEnabled(true);
                mWebView.getSettings().setDatabaseEnabled(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.setWebViewClient(new WebViewClient() {
                    // Unless the manager's banner content mode is NONE, any non-blank URL is
                    // opened through the manager and reported as a click, and returning true keeps
                    // the WebView on the ad; with mode NONE or a blank URL, false lets the WebView
                    // load the URL in place.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (SSBPAdsManager.getInstance(context).getAdsBannerContent() != SSBPAdsBanner.AdsContent.NONE && url != null && url.trim().length() > 0) {
                            SSBPAdsManager.getInstance(context).openBrowser(url);
                            if(mSSBPAdsBannerListener != null) mSSBPAdsBannerListener.onBannerClicked(SSBPAdsBanner.this);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        LogUtil.e(TAG, "initView - onReceivedError - error=" + error);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Runs after every load, including the empty no-data page, handing this
                        // WebView and the body selector to the manager's makeHyperLink.
                        SSBPAdsManager.getInstance(context).makeHyperLink(mWebView, "body");
                    }
                });
                mWebView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the finger-up event triggers logging, so one tap yields one attempt
                        // rather than one per move event.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                // Proceeds only with no request pending, content from one of the
                                // three show paths, and a known ad id.
                                if (isLogSending == false
                                    && mType > 0
                                    && mSsbpAds != null && mSsbpAds.adsId != null) {
                                    isLogSending = true;
                                    boolean logSend = false;
                                    // A missing entry counts as not yet sent.
                                    if (mHashMapLogSend.containsKey(mSsbpAds.adsId)) logSend = mHashMapLogSend.get(mSsbpAds.adsId);
                                    // The log is sent only when the manager's banner type equals
                                    // banner, ignoring case; for any other type the pending flag
                                    // is released at once.
                                    if (logSend == false && SSBPAdsManager.getInstance(context).getAdsBannerType().equalsIgnoreCase("banner")) {
                                        // The id is copied so the callback records the ad that was
                                        // tapped even if onData replaces mSsbpAds before the
                                        // response arrives.
                                        final String adsId = mSsbpAds.adsId;
                                        SSBPAdsManager.getInstance(context).addAdTapLogs(adsId, mType, new SSBPListener<Boolean>() {
                                            @Override
                                            public void onMyListener(Boolean status) {
                                                // Only a true status marks the id as sent, so a
                                                // failed request leaves it eligible for the next
                                                // tap; the pending flag is cleared either way.
                                                if (status && adsId.trim().length() > 0)
                                                    mHashMapLogSend.put(adsId, true);
                                                isLogSending = false;
                                            }
                                        });
                                    } else {
                                        isLogSending = false;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning false leaves the event unconsumed, so the WebView still
                        // handles the tap and link clicks still reach shouldOverrideUrlLoading.
                        return false;
                    }
                });
            }

            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering this listener is the only way content reaches the show methods below.
     */
    private void initData() {
        SSBPAdsManager.getInstance(context).setAdsBannerListener(onShowAdsBannerListener());
    }

    /**
     * Delegates entirely to the manager; the banner type the touch handler reads back is the
     * manager's, not a field here.
     */
    public void initAds(AdsSize adsSize, AdsType adsType) {
        SSBPAdsManager.getInstance(context).initAdsBanner(adsSize, adsType);
    }

    /**
     * Asks the manager for a fresh banner and raises onBannerRequested when this view is visible
     * or the manager has banners enabled. In every case it forgets which ads were tap-logged and
     * releases the pending flag, so the next tap on any ad can log again.
     */
    public void onReloadAds() {
        if(getVisibility() == VISIBLE || SSBPAdsManager.getInstance(context).getAdsBannerEnable()) {
            SSBPAdsManager.getInstance(context).onRefreshBanner();
            if(mSSBPAdsBannerListener != null) mSSBPAdsBannerListener.onBannerRequested(SSBPAdsBanner.this);
        }

        if(mHashMapLogSend != null) mHashMapLogSend.clear();
        isLogSending = false;
    }

    public boolean getAdsBannerEnable() {
        return SSBPAdsManager.getInstance(context).getAdsBannerEnable();
    }

    public void setAdsBannerEnable(boolean enable) {
        SSBPAdsManager.getInstance(context).setAdsBannerEnable(enable);
    }

    /**
     * Loads ad HTML with a null base URL. The WebView is attached, after other children are
     * removed, only when it has no parent, so onBannerLoaded fires on the first show only; later
     * shows just replace the page in the attached WebView.
     */
    private void onShowAds(String html) {
        try {
            paramWebView.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            if (mWebView.getParent() == null) {
                removeAllViews();
                if(mSSBPAdsBannerListener != null) mSSBPAdsBannerListener.onBannerLoaded(SSBPAdsBanner.this);
                addView(mWebView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onShowAds except the page gets a local base URL instead of null, so relative
     * references resolve against it.
     */
    private void onShowAdTag(String html) {
        try {
            paramWebView.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWebView.loadDataWithBaseURL("http://localhost/", html, "text/html", "UTF-8", null);
            if (mWebView.getParent() == null) {
                removeAllViews();
                if(mSSBPAdsBannerListener != null) mSSBPAdsBannerListener.onBannerLoaded(SSBPAdsBanner.this);
                addView(mWebView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as onShowAds: null base URL, and attach plus onBannerLoaded only while the
     * WebView has no parent.
     */
    private void onShowAdTagSs(String html) {
        try {
            paramWebView.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            if (mWebView.getParent() == null) {
                removeAllViews();
                if(mSSBPAdsBannerListener != null) mSSBPAdsBannerListener.onBannerLoaded(SSBPAdsBanner.this);
                addView(mWebView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blanks the banner with an empty page. onBannerFailed with NoData fires only if the WebView
     * was not yet attached, so a no-data result after an earlier ad raises no callback; exceptions
     * here are dropped silently.
     */
    private void onShowAdsNoData() {
        try {
            paramWebView.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWebView.loadData("", "text/html", "UTF-8");
            if (mWebView.getParent() == null) {
                removeAllViews();
                if(mSSBPAdsBannerListener != null) mSSBPAdsBannerListener.onBannerFailed(SSBPAdsBanner.this, "NoData");
                addView(mWebView);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Public entry that loads caller-supplied HTML with the same local base URL as onShowAdTag and
     * logs the markup first; it leaves mType unchanged, so tap logging keeps following the last
     * show driven by the manager.
     */
    public void onLoadAdNavitime(String html) {
        try {
            LogUtil.w(TAG, "onLoadAdNavitime - html=" + html);
            paramWebView.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWebView.loadDataWithBaseURL("http://localhost/", html, "text/html", "UTF-8", null);
            if (mWebView.getParent() == null) {
                removeAllViews();
                if(mSSBPAdsBannerListener != null) mSSBPAdsBannerListener.onBannerLoaded(SSBPAdsBanner.this);
                addView(mWebView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter handed to the manager: each show callback records the content kind in mType before
     * loading, so the touch handler sees the kind of the page now shown, while onData only stores
     * the ad record and loads nothing.
     */
    private SSBPAdsManager.SSBPAdsListener onShowAdsBannerListener() {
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
                mType = 0;
                onShowAdsNoData();
            }

            @Override
            public void onData(TSsbpAds ads) {
                mSsbpAds = ads;
            }
        };
    }

    public SSBPAdsBannerListener getSSBPAdsBannerListener() {
        return mSSBPAdsBannerListener;
    }

    public void setSSBPAdsBannerListener(SSBPAdsBannerListener SSBPAdsBannerListener) {
        mSSBPAdsBannerListener = SSBPAdsBannerListener;
    }
}
