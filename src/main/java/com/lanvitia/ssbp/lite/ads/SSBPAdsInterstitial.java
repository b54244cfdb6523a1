/*
 * Shows one HTML ad as a full-screen activity: a dimmed backdrop with a centered, width-capped
 * WebView and a close button on its top corner. The HTML, base URL, ad id and content type arrive
 * as intent extras, read in onCreate and again in onNewIntent, which rebuilds the screen only when
 * new HTML is present. The listener comes from the manager at creation, link clicks go to the
 * manager's browser opener, taps send at most one successful log per ad id, and both the close
 * button and onDestroy call the manager's onResetAdsPopup.
 */
package com.lanvitia.ssbp.lite.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.core.ads.util.ButtonClose;
import com.lanvitia.ssbp.core.listener.SSBPListener;

import java.util.HashMap;

public class SSBPAdsInterstitial extends FragmentActivity {
    private static final String TAG = SSBPAdsInterstitial.class.getSimpleName() + " - ";
    /**
     * Filled from the extras html, url and ads_id; a blank or missing extra keeps the previous
     * value, so an intent without html keeps the page already loaded.
     */
    private String mHtml, mUrl, mAdsId;
    /**
     * Ad ids whose tap log succeeded; never cleared, so each id is logged successfully at most
     * once while this activity lives.
     */
    private HashMap<String, Boolean> mHashMapLogSend = new HashMap<>();
    private boolean isLogSending = false;
    /**
     * Content type from the type extra, defaulting to 0, and taps are logged only when it is above
     * 0; unlike the strings, every new intent overwrites it, even one without the extra.
     */
    private int mType;
    private ImageView mButtonClose;
    private SSBPAdsInterstitialListener mSSBPAdsInterstitialListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is fetched before the view is built, so callbacks raised during the first
        // load reach it.
        setSSBPAdsInterstitialListener(SSBPAdsManager.getInstance(this).getSSBPAdsInterstitialListener());
        getBundleExtra(savedInstanceState);
        initView(this);
    }

    private void getBundleExtra(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            String html = bundle.getString("html");
            if (TextUtils.isEmpty(html) == false) mHtml = html;

            String url = bundle.getString("url");
            if (TextUtils.isEmpty(url) == false) mUrl = url;

            String adsId = bundle.getString("ads_id");
            if (TextUtils.isEmpty(adsId) == false) mAdsId = adsId;

            mType = bundle.getInt("type", 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String html = intent.getStringExtra("html");
        if ( TextUtils.isEmpty(html) == false) mHtml = html;

        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url) == false) mUrl = url;

        String adsId = intent.getStringExtra("ads_id");
        if (TextUtils.isEmpty(adsId) == false) mAdsId = adsId;

        mType = intent.getIntExtra("type", 0);
        LogUtil.w(TAG, "onNewIntent - html=" + html + " - url=" + url + " - mAdsId=" + mAdsId + " - type=" + mType);
        // Only a non-blank html extra rebuilds the screen; otherwise the stored fields change but
        // the current page stays.
        if ( html != null && html.trim().length() > 0) {
            initView(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every teardown, including a back press, which never reaches the close button's
        // handler.
        SSBPAdsManager.getInstance(this).onResetAdsPopup();
        super.onDestroy();
    }

    @SuppressLint({"ResourceType", "SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void initView(final Context context) {
        int offset = dpToPixels(context, 30);
        int screenOffSetTop = offset * 3;
        int screenOffSetBottom = offset * 3;
        int contentOffSetLeft = 3;
        int buttonCloseSize = dpToPixels(context, 35);
        int buttonCloseOffSet = dpToPixels(context, 7);
        int buttonCloseOffSetRight = dpToPixels(context, 3);
        int borderOffSet = dpToPixels(context, 7);

        // Both widths come from the manager in dp; a popup width that converts to under 1 pixel,
        // such as 0, means wrap the content.
        int screenWidth = dpToPixels(context, SSBPAdsManager.getInstance(context).getAdsScreenWidth());
        int width = dpToPixels(context, SSBPAdsManager.getInstance(context).getAdsPopupWidth());
        if(width < 1) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        else {
            // Caps the width at screenWidth minus the content frame's two side margins (three
            // quarters of the close button each) and its two 3-pixel paddings; both branches yield
            // that same cap. At density 2 the button is 70 px and each margin is 210 / 4 = 52, so
            // a 360 dp screen gives a cap of 720 - 104 - 6 = 610, and an 800 px popup shrinks to
            // 610.
            if(width > screenWidth) width = screenWidth - ((buttonCloseSize * 3) / 4 * 2) - (contentOffSetLeft * 2);
            else if(width > (screenWidth - ((buttonCloseSize * 3) / 4 * 2) - (contentOffSetLeft * 2))) width = screenWidth - ((buttonCloseSize * 3) / 4 * 2) - (contentOffSetLeft * 2);
        }

        // Create view container default
        FrameLayout mView = new FrameLayout(context);
        // Top padding drops half the close button because the content frame adds that half back as
        // its top margin, leaving room for the button to overlap the frame's top edge.
        mView.setPadding(0, screenOffSetTop - (buttonCloseSize / 2), 0, screenOffSetBottom);
        mView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setBackgroundColor(Color.parseColor("#55000000"));

        // Create parent view
        FrameLayout mParent = new FrameLayout(context);
        FrameLayout.LayoutParams paramParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramParent.gravity = Gravity.CENTER;
        mParent.setLayoutParams(paramParent);

        // Create button close default
        mButtonClose = new ImageView(context);
        FrameLayout.LayoutParams paramClose = new FrameLayout.LayoutParams(buttonCloseSize, buttonCloseSize);
        // Pinned to the parent's top end corner; the content frame is inset by three quarters of
        // the button on each side and half of it on top, so the button straddles the content's
        // corner.
        paramClose.gravity = Gravity.TOP | Gravity.END;
        paramClose.setMargins(0, 0, buttonCloseOffSetRight, 0);
        mButtonClose.setPadding(buttonCloseOffSet, buttonCloseOffSet, buttonCloseOffSet, buttonCloseOffSet);
        mButtonClose.setImageDrawable(new ButtonClose(context));
        mButtonClose.setLayoutParams(paramClose);
        // Hidden until onPageFinished, so the ad cannot be closed before its page finishes
        // loading.
        mButtonClose.setVisibility(View.INVISIBLE);

        // Create view content default
        FrameLayout mContentBorder = new FrameLayout(context);
        FrameLayout.LayoutParams paramContent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramContent.setMargins(((buttonCloseSize * 3) / 4), (buttonCloseSize / 2), ((buttonCloseSize * 3) / 4), 0);
        mContentBorder.setLayoutParams(paramContent);
        mContentBorder.setPadding(contentOffSetLeft, borderOffSet, contentOffSetLeft, contentOffSetLeft);

        WebView mWebView = new WebView(context);
        FrameLayout.LayoutParams paramWebView = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWebView.setLayoutParams(paramWebView);
        // Gravity set after attaching still applies, because the WebView holds this same params
        // object.
        paramWebView.gravity = Gravity.CENTER;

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
            // Unless the manager's popup content mode is NONE, a non-blank URL opens through the
            // manager, raising onInterstitialClicked and then onLeaveApplication, and true keeps
            // the WebView on the ad; otherwise the WebView navigates by itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (SSBPAdsManager.getInstance(context).getAdsPopupContent() != SSBPAdsPopup.AdsContent.NONE && url != null && url.trim().length() > 0) {
                    SSBPAdsManager.getInstance(context).openBrowser(url);
                    if(mSSBPAdsInterstitialListener != null) mSSBPAdsInterstitialListener.onInterstitialClicked();
                    if(mSSBPAdsInterstitialListener != null) mSSBPAdsInterstitialListener.onLeaveApplication();
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e(TAG, "initView - onReceivedError - error=" + error);
                // Errors on any request of the page, not only the main document, are reported to
                // the listener as failures while the ad stays on screen.
                if(mSSBPAdsInterstitialListener != null) mSSBPAdsInterstitialListener.onInterstitialFailed(error.toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every load, including rebuilds from onNewIntent: reveals the close
                // button, passes the page to makeHyperLink, then reports the ad as shown.
                if(mButtonClose != null) mButtonClose.setVisibility(View.VISIBLE);
                SSBPAdsManager.getInstance(context).makeHyperLink(view, "body");
                if(mSSBPAdsInterstitialListener != null) mSSBPAdsInterstitialListener.onInterstitialShown();
            }
        });
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        // Same guards as the banner, except that the id must also be non-blank and
                        // no banner-type string is checked.
                        if (isLogSending == false && mType > 0 && mAdsId != null && mAdsId.trim().length() > 0) {
                            isLogSending = true;
                            boolean logSend = false;
                            if (mHashMapLogSend.containsKey(mAdsId)) logSend = mHashMapLogSend.get(mAdsId);
                            if (logSend == false) {
                                SSBPAdsManager.getInstance(context).addAdTapLogs(mAdsId, mType, new SSBPListener<Boolean>() {
                                    @Override
                                    public void onMyListener(Boolean status) {
                                        // Only a true status records the id; the pending flag is
                                        // released whatever the outcome.
                                        if (status && mAdsId.trim().length() > 0) mHashMapLogSend.put(mAdsId, true);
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
                // Returning false lets the WebView handle the touch, so links still reach
                // shouldOverrideUrlLoading.
                return false;
            }
        });

        mContentBorder.addView(mWebView);

        mParent.addView(mContentBorder);
        mParent.addView(mButtonClose);

        mView.addView(mParent);

        setContentView(mView);

        // The url extra serves as the base URL for the HTML; when it was never supplied the base
        // is null.
        mWebView.loadDataWithBaseURL(mUrl, mHtml, "text/html", "UTF-8", null);

        // The handler compares the clicked view with the mButtonClose field, which this call has
        // just reassigned.
        mButtonClose.setOnClickListener(onClickListener());
    }

    private View.OnClickListener onClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onResetAdsPopup, reports dismissal and finishes; onDestroy then calls
                // onResetAdsPopup again.
                if(v == mButtonClose) {
                    SSBPAdsManager.getInstance(SSBPAdsInterstitial.this).onResetAdsPopup();
                    if(mSSBPAdsInterstitialListener != null) mSSBPAdsInterstitialListener.onInterstitialDismissed();
                    finish();
                }
            }
        };
    }

    /**
     * Rounds to the nearest pixel for positive values: 30 dp at density 2.625 is 78.75 + 0.5,
     * truncated to 79.
     */
    private int dpToPixels(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public SSBPAdsInterstitialListener getSSBPAdsInterstitialListener() {
        return mSSBPAdsInterstitialListener;
    }

    public void setSSBPAdsInterstitialListener(SSBPAdsInterstitialListener SSBPAdsInterstitialListener) {
        mSSBPAdsInterstitialListener = SSBPAdsInterstitialListener;
    }
}
