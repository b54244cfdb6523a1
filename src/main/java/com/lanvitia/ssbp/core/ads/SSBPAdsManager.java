/*
 * Keeps one shared manager that requests banner, text and popup ads for a detected beacon or a
 * push, turns the reply into an HTML page and hands it to listeners. A reply is read in a fixed
 * order: the first ad in the list whose action matches, then an ad tag with a non-blank body, then
 * a raw tag string, and otherwise no data. Call getInstance, then initAdsBanner or initAdsPopup so
 * the sizes are set, then enable the wanted kinds, and only then load. Shared state decides when
 * to request and show: the last proximity per beaconId, the last show time per popup ad, a stored
 * popup timestamp and the refresh and show-once flags.
 */
package com.lanvitia.ssbp.core.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPDateTime;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.db.TSsbpAds;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.listener.AdsListener;
import com.lanvitia.ssbp.core.listener.SSBPListener;
import com.lanvitia.ssbp.core.model.SSBPAdTag;
import com.lanvitia.ssbp.core.model.SSBPAds;
import com.lanvitia.ssbp.core.model.SSBPStore;
import com.lanvitia.ssbp.lite.SSBPScannerManager;
import com.lanvitia.ssbp.lite.ads.SSBPAdsBanner;
import com.lanvitia.ssbp.lite.ads.SSBPAdsPopup;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * SSBPAdsManager
 * 	Ads Manager
 * </pre>
 */
public class SSBPAdsManager {

    /**
     * Prefix put in front of every log message written from this class.
     */
    private static final String TAG = SSBPAdsManager.class.getSimpleName() + " - ";

    private static final boolean USE_DETECT_HYPERLINK = true;
    public static final boolean USE_WEBVIEW_DEBUG = false;
    /**
     * Last beacon accepted by loadAdsByBeacon, or null after a call with a null beacon or uuid;
     * onRefreshBanner requests again with this value.
     */
    private TSsbpBeacon mBeacon;

    /**
     * Placeholders in HTML_WEB; String.replace swaps every occurrence, and the size ones sit
     * directly before "px" in the CSS, so a value of 14 becomes "14px".
     */
    private final String REPLACE_HEADER_DATA = "REPLACE_HEADER_DATA";
    private final String REPLACE_BODY_DATA = "REPLACE_BODY_DATA";
    private final String REPLACE_FONT_SIZE = "REPLACE_FONT_SIZE";
    private final String REPLACE_WIDTH_SIZE = "REPLACE_WIDTH_SIZE";
    private final String REPLACE_HEIGHT_SIZE = "REPLACE_HEIGHT_SIZE";

    /**
     * Page template: the outer div gets a fixed pixel box, the middle div is moved up by half its
     * height to centre it vertically, and images are capped at the container width. Size
     * placeholders are always filled before ad content is inserted, so text inside an ad that
     * looks like a size placeholder is not touched by those replacements.
     */
    private final String HTML_WEB =
        "\n" +
        "<!DOCTYPE html><html>\n" +
        "\t<head>\n" +
        "\t\t<meta name='viewport' content=\"width=device-width\"/>\n" +
        "\t\t<style>*{font-size:REPLACE_FONT_SIZEpx; margin:0;}\n" +
        "\t\t\t\tp, a, span{margin: 0 auto;}\n" +
        "\t\t\t\timg{max-width:100% ; height:auto;}\n" +
        "\t\t\t\tdiv.outer-div {width:REPLACE_WIDTH_SIZEpx; height:REPLACE_HEIGHT_SIZEpx;}\n" +
        "\t\t\t\tdiv.middle-div {position:relative; top:50% ; -webkit-transform:translateY(-50%); -ms-transform:translateY(-50%); transform:translateY(-50%);}\n" +
        "\t\t\t\tdiv.middle-div img{display:block;}\n" +
        "\t\t</style>\n" +
        "\t\t<style type=\"text/css\">\n" +
        "\t\t\t\tbody{margin:0 auto;}\n" +
        "\t\t</style>\n" +
        "\t\tREPLACE_HEADER_DATA\n" +
        "\t</head>\n" +
        "\t<body>\n" +
        "\t\t<div class=\"outer-div\">\n" +
        "\t\t\t<div class=\"middle-div\">\n" +
        "\t\t\t\tREPLACE_BODY_DATA\n" +
        "\t\t\t</div>\n" +
        "\t\t</div>\n" +
        "\t</body>\n" +
        "</html>";

    /**
     * Sent as the requested ad type and compared case-insensitively with the ad action that comes
     * back.
     */
    public static final String ADS_TEXT = "text";
    public static final String ADS_BANNER = "banner";
    private static final String ADS_POPUP = "popup";

    /**
     * Each size is "width x height" and gets split on "x"; "320x100" gives width 320 and height
     * 100.
     */
    private static final String ADS_BANNER_SMALL = "320x50";
    private static final String ADS_BANNER_MEDIUM = "320x100";
    private static final String ADS_BANNER_LARGE = "728x90";

    /**
     * Popup SMALL has the same dimensions as banner MEDIUM.
     */
    private static final String ADS_POPUP_SMALL = "320x100";
    private static final String ADS_POPUP_MEDIUM = "320x250";
    private static final String ADS_POPUP_LARGE = "728x250";

    public static final int ADS_TYPE_NONE = 0;
    public static final int ADS_TYPE_ADS = 1;
    public static final int ADS_TYPE_GAM_TAG = 2;
    public static final int ADS_TYPE_SS_TAG = 3;

    /**
     * Replaced on every getInstance call, so the latest caller's context is used for display
     * metrics, the scanner manager, stored preferences and openBrowser's cast to Activity.
     */
    private Context mContext;
    private static SSBPAdsManager instance;
    /**
     * Banner and popup output go to separate listeners, and both are optional; every call through
     * them is null-checked.
     */
    private SSBPAdsListener mAdsBannerListener;
    private SSBPAdsListener mAdsPopupListener;
    private SSBPAdsInterstitialListener mAdsInterstitialListener;
    /**
     * Receives the header and body of each processed ad, whatever its kind; it is replaced on
     * every loadAdsByBeacon call, even one that returns early.
     */
    private AdsListener mAdsListener;
    private SSBPAdsBanner.AdsType mAdsBannerType = SSBPAdsBanner.AdsType.TEXT;
    private SSBPAdsBanner.AdsSize mAdsBannerSize = SSBPAdsBanner.AdsSize.SMALL;
    private SSBPAdsPopup.AdsSize mAdsPopupSize = SSBPAdsPopup.AdsSize.SMALL;
    private SSBPAdsPopup.AdsTime mAdsPopupTime = SSBPAdsPopup.AdsTime.TIME_ALWAYS;
    private SSBPAdsPopup.AdsContent mAdsPopupContent = SSBPAdsPopup.AdsContent.NONE;
    private SSBPAdsBanner.AdsContent mAdsBannerContent = SSBPAdsBanner.AdsContent.NONE;
    /**
     * The load methods read these at request time, so a change takes effect on the next load;
     * loadAdsByPush also switches the banner or popup flag on.
     */
    private boolean mAdsTextEnable = false;
    private boolean mAdsBannerEnable = false;
    private boolean mAdsPopupEnable = false;

    /**
     * Public; within this class it is only cleared, by onResetAdsPopup.
     */
    public String mAdsPopupHtml;
    /**
     * While true, loadAdsByBeacon sends no popup request. This class only reads it and clears it
     * in onResetAdsPopup.
     */
    public boolean mAdsPopupShowing = false;
    /**
     * Set by onRefreshPopup so the next popup reply skips the interval check; cleared only once a
     * popup has been handed to the listener.
     */
    private boolean mAdsPopupRefresh = false;

    /**
     * Sizes in CSS pixels; they stay 0 until initAdsBanner or initAdsPopup runs.
     */
    private int adsBannerWidth = 0;
    private int adsBannerHeight = 0;
    private int adsPopupWidth = 0;
    private int adsPopupHeight = 0;
    private int adsScreenWidth = 0;

    /**
     * Font size in CSS pixels for banners and for popups that are not LARGE.
     */
    private int mFontSize = 14;
    /**
     * Recomputed in getInstance as 10dp in device pixels and used as the font size of LARGE
     * popups; at density 3.0 that is 30.
     */
    private int mFontSizeScale = 30;

    // key: adsId, value: last time show ads popup
    private HashMap<String, String> mAdsPopupExist = new HashMap<>();
    // key: beaconId, value: Beacon Detect Status
    private HashMap<String, Integer> mBeaconDetectStatus = new HashMap<>();
    /**
     * Set after any popup is shown. It is never persisted, so under TIME_ONCE a popup can show
     * again only once a new instance exists.
     */
    private boolean mAdsPopupShowOnceTime = false;
    /**
     * A listener type separate from SSBPAdsInterstitialListener; this class only stores and
     * returns it.
     */
    private com.lanvitia.ssbp.lite.ads.SSBPAdsInterstitialListener mSSBPAdsInterstitialListener;

    private SSBPAdsManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so only one instance is created; each call still overwrites the context and
     * recomputes the scaled font size for the new context's density.
     */
    public synchronized static SSBPAdsManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new SSBPAdsManager(context);
        }
        instance.mContext = context;
        instance.mFontSizeScale = instance.dpToPixels(instance.mContext, 10);
        return instance;
    }

    /**
     * The type is set before getAdsBannerSize runs because the size depends on it: TEXT always
     * gives "320x50" whatever adsSize is, and otherwise LARGE gives "728x90", so width 728 and
     * height 90. The screen width is kept for banner pages, which use it as their width.
     */
    public void initAdsBanner(SSBPAdsBanner.AdsSize adsSize, SSBPAdsBanner.AdsType adsType) {
        mAdsBannerSize = adsSize;
        mAdsBannerType = adsType;
        String[] size = getAdsBannerSize().split("x");
        adsBannerWidth = Integer.parseInt(size[0]);
        adsBannerHeight = Integer.parseInt(size[1]);
        adsScreenWidth = getScreenWidth(mContext);
    }

    /**
     * MEDIUM maps to "320x250", so the popup page is 320 wide; the parsed height is stored but the
     * popup page always fills its height placeholder with 0.
     */
    public void initAdsPopup(SSBPAdsPopup.AdsSize adsSize) {
        mAdsPopupSize = adsSize;
        String[] size = getAdsPopupSize().split("x");
        adsPopupWidth = Integer.parseInt(size[0]);
        adsPopupHeight = Integer.parseInt(size[1]);
        adsScreenWidth = getScreenWidth(mContext);
    }

    public synchronized void setAdsBannerListener(SSBPAdsListener adsBannerListener) {
        mAdsBannerListener = adsBannerListener;
    }

    public synchronized void setAdsPopupListener(SSBPAdsListener adsPopupListener) {
        mAdsPopupListener = adsPopupListener;
    }

    public synchronized void setAdsInterstitialListener(SSBPAdsInterstitialListener adsInterstitialListener) {
        mAdsInterstitialListener = adsInterstitialListener;
    }

    public synchronized SSBPAdsInterstitialListener getAdsInterstitialListener() {
        return mAdsInterstitialListener;
    }

    /**
     * Any type other than TEXT is requested as ADS_BANNER.
     */
    public String getAdsBannerType() {
        if (mAdsBannerType == SSBPAdsBanner.AdsType.TEXT)
            return ADS_TEXT;
        else
            return ADS_BANNER;
    }

    /**
     * Besides picking the size string, in TEXT mode this also overwrites the stored banner width
     * and height with 320 and 50 each time a banner or text request runs.
     */
    private String getAdsBannerSize() {
        if (mAdsBannerType == SSBPAdsBanner.AdsType.TEXT) {
            adsBannerWidth = 320;
            adsBannerHeight = 50;
            return ADS_BANNER_SMALL;
        } else if (mAdsBannerSize == SSBPAdsBanner.AdsSize.SMALL) {
            return ADS_BANNER_SMALL;
        } else if (mAdsBannerSize == SSBPAdsBanner.AdsSize.MEDIUM) {
            return ADS_BANNER_MEDIUM;
        } else {
            return ADS_BANNER_LARGE;
        }
    }

    private String getAdsPopupSize() {
        if (mAdsPopupSize == SSBPAdsPopup.AdsSize.SMALL) {
            return ADS_POPUP_SMALL;
        } else if (mAdsPopupSize == SSBPAdsPopup.AdsSize.MEDIUM) {
            return ADS_POPUP_MEDIUM;
        } else {
            return ADS_POPUP_LARGE;
        }
    }

    /**
     * Converts the repeat setting to minutes for isTimeShowAdsPopup, which multiplies by 60;
     * TIME_ONCE yields -1, which never passes that check, so the show-once flag decides instead.
     */
    private int getAdsPopupTime() {
        // 0: Always, -1: Once, 5: 5M, 15: 15M, 30: 30M
        // 60: 1H, 180: 3H, 360: 6H, 720: 12H, 1440: 24H
        int time = 0;
        switch (mAdsPopupTime) {
            case TIME_ALWAYS: time = 0; break;
            case TIME_ONCE: time = -1; break;
            case TIME_5M: time = 5; break;
            case TIME_15M: time = 15; break;
            case TIME_30M: time = 30; break;
            case TIME_1H: time = 60; break;
            case TIME_3H: time = 180; break;
            case TIME_6H: time = 360; break;
            case TIME_12H: time = 720; break;
            case TIME_24H: time = 1440; break;
        }
        return time;
    }

    /**
     * Affects both the popup timing check and whether a show time gets saved to storage after a
     * popup is displayed.
     */
    public void setTimeShowPopup(SSBPAdsPopup.AdsTime timeRepeat) {
        mAdsPopupTime = timeRepeat;
    }

    public int getAdsBannerWidth() {
        return adsBannerWidth;
    }

    public int getAdsBannerHeight() {
        return adsBannerHeight;
    }

    public int getAdsPopupWidth() {
        return adsPopupWidth;
    }

    public int getAdsPopupHeight() {
        return adsPopupHeight;
    }

    public int getAdsScreenWidth() {
        return adsScreenWidth;
    }

    public SSBPAdsBanner.AdsContent getAdsBannerContent() {
        return mAdsBannerContent;
    }

    public void setAdsBannerContent(SSBPAdsBanner.AdsContent adsBannerContent) {
        mAdsBannerContent = adsBannerContent;
    }

    public SSBPAdsPopup.AdsContent getAdsPopupContent() {
        return mAdsPopupContent;
    }

    public void setAdsPopupContent(SSBPAdsPopup.AdsContent adsPopupContent) {
        mAdsPopupContent = adsPopupContent;
    }

    public boolean getAdsBannerEnable() {
        return mAdsBannerEnable;
    }

    public void setAdsBannerEnable(boolean enable) {
        mAdsBannerEnable = enable;
    }

    public boolean getAdsPopupEnable() {
        return mAdsPopupEnable;
    }

    public void setAdsPopupEnable(boolean enable) {
        mAdsPopupEnable = enable;
    }

    public boolean getAdsTextEnable() {
        return mAdsTextEnable;
    }

    public void setAdsTextEnable(boolean enable) {
        mAdsTextEnable = enable;
    }

    // JavaScriptをWebViewで実行(iframeの子要素となるページに対し、外部のiframeから渡される認証値に応じて該当の広告を出し分ける)
    public String jsPassbackSsbp(String appKey, int t, String digest, String localid, String idfa) {
        // Builds a script that listens for window messages and calls the global function named in
        // data.func. Its callAdDisp posts the auth values and idfa to the last iframe whose id
        // contains "google_ads_iframe_", with target origin '*'. The string arguments are placed
        // raw inside single-quoted literals and t is written as a bare number, so values must not
        // contain quotes or line breaks.
        String js ="if (window.addEventListener) {\n"
                + "   window.addEventListener('message', onMessage, false);\n"
                + "}else if (window.attachEvent) {\n"
                + "   window.attachEvent('onmessage', onMessage, false);\n"
                + "}\n"
                + "function onMessage(event) {\n"
                + "   var data = event.data;\n"
                + "   if (typeof(window[data.func]) == 'function') {\n"
                + "       window[data.func].call(null);\n"
                + "   }\n"
                + "}\n"
                + "function callAdDisp(event) {\n"
                + "   console.log('ssbp passback loaded');\n"
                + "   let apiauth = {appKey:'" + appKey + "', t:" + t + ", digest:'" + digest + "', localeId:'" + localid + "'};\n"
                + "   let ifms = document.getElementsByTagName('iframe');\n"
                + "   var iframe = null;\n"
                + "   for (var i = 0; i < ifms.length; i++) {\n"
                + "       let ifm = ifms[i];\n"
                + "       if (ifm.id.includes('google_ads_iframe_')) {\n"
                + "           console.log(ifm.id);\n"
                + "           iframe = ifm;\n"
                + "       }\n"
                + "   }\n"
                + "   iframe.contentWindow.postMessage({func: 'adDisp', apiauth: apiauth, idfa: '" + idfa +"'}, '*');\n"
                + "}";
        return js;
    }

    // WebView内のURL・メールアドレス・電話番号をハイパーリンクに変えるスクリプトを実行
    public void makeHyperLink(WebView webView, String key) {
        try {
            String javaScript = "function linkify(str) {\n" +
            "\t   return str.replace(/((https?:\\/\\/)?(www\\.)?[^\\s]{2,256}\\.[a-z]{2,256}\\b([^\\s]*)|(<([^>]+)>)(https?:\\/\\/)?(www\\.)?[^\\s]{2,256}\\.[a-z]{2,256}\\b([^\\s]*)(<([^>]+)>))|([+]?([0-9\uff10-\uff19][-.]?){7,14}|(<([^>]+)>)[+]?([0-9\uff10-\uff19][-.]?){7,14}(<([^>]+)>))/g, replacer);\n" +
                    "}\n" +
                    "\n" +
                    "function replacer(rgMatch) {\n" +
                    "\t   //console.log('l0-----', rgMatch);\n" +
                    "\t   if (rgMatch.match(/src|href/i)) {\n" +
                    "\t\t   //if (rgMatch.match(/(<([^>]+)>)/ig)) {\n" +
                    "\t\t      //console.log('l-----', rgMatch);\n" +
                    "\t\t      return rgMatch;\n" +
                    "\t   }\n" +
                    "\t   // console.log('l1-----', rgMatch);\n" +
                    "\n" +
                    "\t   var openTag = '';\n" +
                    "\t   var closeTag = '';\n" +
                    "\t   var matchStrip = rgMatch;\n" +
                    "\n" +
                    "\t   var openTagReg = new RegExp(\"(<([^>]+)>)\");\n" +
                    "\t   var closeTagReg = new RegExp(\"(<\\/([^>]+)>)\");\n" +
                    "\t   var tagEx = openTagReg.exec(rgMatch);\n" +
                    "\t   if (tagEx) {\n" +
                    "\t\t      let tag = tagEx[2];\n" +
                    "\t\t      if (!tag.includes('/')) {\n" +
                    "\t\t\t          openTag = tagEx[0];\n" +
                    "\t\t      }\n" +
                    "\t   }\n" +
                    "\t   tagEx = closeTagReg.exec(rgMatch);\n" +
                    "\t   if (tagEx) {\n" +
                    "\t\t      closeTag = tagEx[0];\n" +
                    "\t   }\n" +
                    "\n" +
                    "\t   matchStrip = rgMatch.replace(/(<([^>]+)>)/ig, '');\n" +
                    "\t   if (!openTag || !closeTag) {\n" +
                    "\t\t      openTag = '';\n" +
                    "\t\t      closeTag = '';\n" +
                    "\t   } else {\n" +
                    "\t\t      rgMatch = matchStrip;\n" +
                    "\t   }\n" +
                    "\n" +
                    "\t   var schema = '';\n" +
                    "\t   var lReg = new RegExp(\"(((https?:\\/\\/)|(www\\.))[^\\s]+)\", 'g');\n" +
                    "\t   var eReg = new RegExp(\"([A-Za-z0-9_.-]?[\\u3000-\\u303f\\u3040-\\u309f\\u30a0-\\u30ff\\uff00-\\uff9f\\u4e00-\\u9faf\\u3400-\\u4dbf]?)+@[A-Za-z0-9.-]+\\\\.[A-Za-z]{2,3}\");\n" +
                    "\t   var pReg = new RegExp(\"[+]?([0-9\uff10-\uff19][-.]?){7,14}\", 'g');\n" +
                    "\t   if (lReg.test(matchStrip)) {\n" +
                    "\t\t      //console.log('l-----', matchStrip);\n" +
                    "\t   }else if (eReg.test(matchStrip)) {\n" +
                    "\t\t       //console.log('e-----', matchStrip);\n" +
                    "\t\t      let email = eReg.exec(matchStrip);\n" +
                    "\t\t      if (email && email[0].length == matchStrip.length) {\n" +
                    "\t\t\t          schema = 'mailto:';\n" +
                    "\t\t      }\n" +
                    "\t   }else if (pReg.test(matchStrip)) {\n" +
                    "\t\t      //console.log('p-----', matchStrip);\n" +
                    "\t\t      schema = 'tel:';\n" +
                    "\t\t   }\n" +
                    "\t   return openTag + '<a href=\"' + schema + matchStrip + '\">' + rgMatch + '</a>' + closeTag;\n" +
                    "}\n" +
                    "\n" +
                    "function linkifyAllElement(root) {\n" +
                    "\t   if (root.childElementCount > 0) {\n" +
                    "\t\t      var els = root.childNodes;\n" +
                    "\t\t      for (var i = els.length - 1; i >= 0; i--) {\n" +
                    "\t\t\t          linkifyAllElement(els[i]);\n" +
                    "\t\t      }\n" +
                    "\t   } else if (root.nodeType == 1 && root.nodeName != 'SCRIPT' && root.nodeName != 'STYLE' && root.innerHTML.length > 0) {\n" +
                    "\t\t      root.innerHTML = linkify(root.innerHTML);\n" +
                    "\t   } else if (root.nodeType == 3 && root.nodeValue.trim().length > 0) {\n" +
                    "\t\t      let linkifyStr = linkify(root.nodeValue);\n" +
                    "\t\t      var replacementNode = document.createElement('span');\n" +
                    "\t\t      replacementNode.innerHTML = linkifyStr;\n" +
                    "\t\t      root.parentNode.insertBefore(replacementNode, root);\n" +
                    "\t\t      root.parentNode.removeChild(root);\n" +
                    "\t   }\n" +
                    "}\n" +
                    "\n" +
                    "var source = document.body;\n" +
                    "linkifyAllElement(source);";

            loadSSBPAdsToWebview(webView, javaScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the template with the banner's own width and height, whereas onProcessAdsBanner uses
     * the screen width. After a "320x100" init this gives a 320px by 100px box with 14px text.
     * head and body must not be null, because String.replace throws on a null replacement.
     */
    public String getHtml(String head, String body) {
        String html = HTML_WEB;
        html = html.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSize));
        html = html.replace(REPLACE_WIDTH_SIZE, String.valueOf(adsBannerWidth));
        html = html.replace(REPLACE_HEIGHT_SIZE, String.valueOf(adsBannerHeight));
        html = html.replace(REPLACE_HEADER_DATA, head);
        html = html.replace(REPLACE_BODY_DATA, body);
        return html;
    }

    /**
     * WebView calls belong on the view's own thread. From API 19 the script runs through
     * evaluateJavascript and its result is ignored; older versions load it as a "javascript:" URL.
     * A null view or any exception is only logged.
     */
    public void loadSSBPAdsToWebview(WebView webView, String jsLoadSSBPAds) {
        try {
            if (webView != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsLoadSSBPAds, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + jsLoadSSBPAds);
                }
            } else {
                Log.e("SSBP_SDK", TAG + "loadSSBPAdsToWebview - evaluateJavascript - webView=null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SSBP_SDK", TAG + "loadSSBPAdsToWebview - error:" + e);
        }
    }

    /**
     * Requests ads only when this beacon's proximity differs from the one last recorded for its
     * beaconId. Example: first sighting at proximity 2 stores 2 and loads; another 2 loads
     * nothing; a 1 loads again.
     */
    public void loadAdsByBeacon(TSsbpBeacon beacon, AdsListener adsListener) {
        mAdsListener = adsListener;
        if (beacon == null || beacon.uuid == null) {
            mBeacon = null;
            return;
        }

        mBeacon = beacon;
        // -1 stands for an unseen beaconId, so a first sighting whose proximity is itself -1
        // equals it and loads nothing.
        int beaconOldStatus = -1;
        if (mBeaconDetectStatus.containsKey(beacon.beaconId)) {
            // Unboxes the stored Integer; the containsKey check means get never returns null here.
            beaconOldStatus = mBeaconDetectStatus.get(beacon.beaconId);
        }
        boolean loadAdWithBeaconStatus = true;
        if (beaconOldStatus == beacon.proximity) {
            loadAdWithBeaconStatus = false;
        }

        // The stored proximity changes only when it differs from the last one recorded for this
        // beaconId, and only then are the enabled ads loaded; the popup only while none is showing.
        if (loadAdWithBeaconStatus) {
            mBeaconDetectStatus.put(beacon.beaconId, beacon.proximity);
            loadAdsBannerByBeacon(beacon);
            loadAdsTextByBeacon(beacon);
        }

        // The constructor is private, so this is the same singleton as this object; the call also
        // re-sets its context and scaled font size.
        SSBPAdsManager mgrAds = getInstance(mContext);
        if (!mgrAds.mAdsPopupShowing && loadAdWithBeaconStatus) {
            loadAdsPopupByBeacon(beacon);
        }
    }

    /**
     * Does nothing while banners are disabled; the callback ignores its beacon argument and hands
     * the reply to onProcessAdsBanner.
     */
    private void loadAdsBannerByBeacon(TSsbpBeacon beacon) {
        if (mAdsBannerEnable) {
            String adsType = getAdsBannerType();
            String adsSize = getAdsBannerSize();
            SSBPScannerManager.getInstance(mContext).getAdvertisement(beacon, adsType, adsSize, new SSBPAdsResponse() {
                @Override
                public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                    onProcessAdsBanner(ads, adsTag, adsTagSs);
                }
            });
        }
    }

    /**
     * Does nothing while popups are disabled. onRefreshPopup calls this with a null beacon, which
     * is passed on to the scanner manager as is.
     */
    private void loadAdsPopupByBeacon(TSsbpBeacon beacon) {
        if (mAdsPopupEnable) {
            String adsType = ADS_POPUP;
            String adsSize = getAdsPopupSize();
            SSBPScannerManager.getInstance(mContext).getAdvertisement(beacon, adsType, adsSize, new SSBPAdsResponse() {
                @Override
                public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                    onProcessAdsPopup(ads, adsTag, adsTagSs);
                }
            });
        }
    }

    /**
     * Text ads use the banner size string, so they follow the current banner type and size
     * settings.
     */
    private void loadAdsTextByBeacon(TSsbpBeacon beacon) {
        if (mAdsTextEnable) {
            String adsType = ADS_TEXT;
            String adsSize = getAdsBannerSize();
            SSBPScannerManager.getInstance(mContext).getAdvertisement(beacon, adsType, adsSize, new SSBPAdsResponse() {
                @Override
                public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                    onProcessAdsText(ads, adsTag, adsTagSs);
                }
            });
        }
    }

    /**
     * Any adType other than "popup", ignoring case, is handled as a banner, "text" included. The
     * matching enable flag is switched on, so later beacon loads also request that kind.
     */
    public void loadAdsByPush(String pushId, final String adType, String adSize) {
        LogUtil.w(TAG, "loadAdsByPush - pushId=" + pushId + " - adType=" + adType + " - adSize=" + adSize);
        SSBPScannerManager.getInstance(mContext).getPushAd(pushId, adType, adSize, new SSBPAdsResponse() {
            @Override
            public void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon) {
                if (adType.equalsIgnoreCase(ADS_POPUP)) {
                    mAdsPopupEnable = true;
                    onProcessAdsPopup(ads, adsTag, adsTagSs);
                } else {
                    mAdsBannerEnable = true;
                    onProcessAdsBanner(ads, adsTag, adsTagSs);
                }
            }
        });
    }

    public void addAdTapLogs(String adId, int type, SSBPListener<Boolean> listener) {
        SSBPScannerManager.getInstance(mContext).addAdTapLogs(adId, type, listener);
    }

    /**
     * Uses the last accepted beacon, which may be null if the latest loadAdsByBeacon call had no
     * valid beacon.
     */
    public void onRefreshBanner() {
        loadAdsBannerByBeacon(mBeacon);
    }

    public void onRefreshPopup() {
        // The flag is set before the request so the reply can skip the interval gate; if nothing
        // gets shown, it stays set for later replies.
        mAdsPopupRefresh = true;
        loadAdsPopupByBeacon(null);
    }

    /**
     * Reports only through mAdsListener. An SSBP ad whose action is banner takes precedence over
     * tags but leaves header and body null. Exceptions are swallowed, and the listener still gets
     * called with whatever was set.
     */
    private void onProcessAdsText(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs) {
        String header = null;
        String body = null;
        try {
            // onParserData never returns null; an empty or null list yields an object with a null
            // action, so the tag branches get checked next.
            TSsbpAds tSsbpAds = onParserData(ads);
            if (tSsbpAds.adsAction != null && (tSsbpAds.adsAction.equalsIgnoreCase(ADS_TEXT) || tSsbpAds.adsAction.equalsIgnoreCase(ADS_BANNER))) {
                if (tSsbpAds.adsAction.equalsIgnoreCase(ADS_TEXT)) {
                    header = tSsbpAds.adsTitle;
                    body = tSsbpAds.adsBody;
                }
            } else if (adsTag != null && adsTag.getBody() != null && adsTag.getBody().trim().length() > 0) {
                header = adsTag.getHead();
                body = adsTag.getBody();
            } else if (adsTagSs != null && adsTagSs.trim().length() > 0) {
                body = adsTagSs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAdsListener != null) {
            mAdsListener.onAds(ADS_TEXT, header, body);
        }
    }

    /**
     * onData gets the parsed ad before any page is built, even when it is empty. The page width is
     * the screen width in CSS pixels, so a 1080px-wide screen at density 3.0 gives a 360px-wide
     * box at the banner height.
     */
    private void onProcessAdsBanner(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs) {
        String header = null;
        String body = null;
        try {
            TSsbpAds tSsbpAds = onParserData(ads);
            if (mAdsBannerListener != null)
                mAdsBannerListener.onData(tSsbpAds);

            String html = HTML_WEB;
            html = html.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSize));
            html = html.replace(REPLACE_WIDTH_SIZE, String.valueOf(adsScreenWidth));
            html = html.replace(REPLACE_HEIGHT_SIZE, String.valueOf(adsBannerHeight));
            // A matching SSBP ad takes precedence over the ad tag, and the tag over the raw tag
            // string.
            if (tSsbpAds.adsAction != null && (tSsbpAds.adsAction.equalsIgnoreCase(ADS_TEXT) || tSsbpAds.adsAction.equalsIgnoreCase(ADS_BANNER))) {
                if (tSsbpAds.adsAction.equalsIgnoreCase(ADS_TEXT)) {
                    String dataString = "<b>" + tSsbpAds.adsTitle + "</b><br>" + tSsbpAds.adsBody;
                    html = html.replace(REPLACE_HEADER_DATA, "");
                    html = html.replace(REPLACE_BODY_DATA, dataString);
                    header = tSsbpAds.adsTitle;
                    body = tSsbpAds.adsBody;
                } else if (tSsbpAds.adsAction.equalsIgnoreCase(ADS_BANNER)) {
                    String dataString;
                    // Supplied HTML takes precedence over building an image from the image link.
                    if (tSsbpAds.adsHtml != null && tSsbpAds.adsHtml.trim().length() > 0) {
                        dataString = tSsbpAds.adsHtml;
                        html = html.replace(REPLACE_HEADER_DATA, "");
                        html = html.replace(REPLACE_BODY_DATA, dataString);
                        header = null;
                        body = dataString;
                    } else {
                        String adsBannerUrl = tSsbpAds.adsLP;
                        dataString = "<center><img src=\"" + tSsbpAds.adsLink + "\"/></center>";
                        // The image is wrapped in a link only when a landing page is set;
                        // otherwise it is shown without one.
                        if (adsBannerUrl != null && adsBannerUrl.trim().length() > 0) {
                            dataString = "<center><a href=\"" + adsBannerUrl + "\"> <img src=\"" + tSsbpAds.adsLink + "\"/></a></center>";
                        }
                        html = html.replace(REPLACE_HEADER_DATA, "");
                        html = html.replace(REPLACE_BODY_DATA, dataString);
                        header = null;
                        body = dataString;
                    }
                }
                // The content kind is recorded only when a listener is present to show the page.
                if (mAdsBannerListener != null) {
                    mAdsBannerContent = SSBPAdsBanner.AdsContent.SSBP;
                    mAdsBannerListener.showAds(html);
                }
            } else if (adsTag != null && adsTag.getBody() != null && adsTag.getBody().trim().length() > 0) {
                String tagHeader = adsTag.getHead();
                String tagBody = adsTag.getBody();
                // Only the ad tag branch puts data into the page head; the tag's head must not be
                // null, or replace throws and the catch shows no data.
                html = html.replace(REPLACE_HEADER_DATA, tagHeader);
                html = html.replace(REPLACE_BODY_DATA, tagBody);
                if (mAdsBannerListener != null) {
                    mAdsBannerContent = SSBPAdsBanner.AdsContent.TAG;
                    mAdsBannerListener.showAdTag(html);
                }
                header = tagHeader;
                body = tagBody;
            } else if (adsTagSs != null && adsTagSs.trim().length() > 0) {
                String dataString = adsTagSs;
                html = html.replace(REPLACE_HEADER_DATA, "");
                html = html.replace(REPLACE_BODY_DATA, dataString);
                if (mAdsBannerListener != null) {
                    mAdsBannerContent = SSBPAdsBanner.AdsContent.TAG_SS;
                    mAdsBannerListener.showAdTagSs(html);
                }
                header = null;
                body = dataString;
            } else {
                // No Data
                onShowNoDataAdsBanner();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No Data
            onShowNoDataAdsBanner();
        }

        if (mAdsListener != null) {
            mAdsListener.onAds(ADS_BANNER, header, body);
        }
    }

    /**
     * Popup pages use the popup width and a height of 0, and LARGE popups use the density-scaled
     * font size. Only an ad whose action is "popup" counts as an SSBP ad; the timing checks then
     * decide whether anything gets shown.
     */
    private void onProcessAdsPopup(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs) {
        String header = null;
        String body = null;
        try {
            TSsbpAds tSsbpAds = onParserData(ads);
            if (mAdsPopupListener != null)
                mAdsPopupListener.onData(tSsbpAds);

            String html = HTML_WEB;
            if (mAdsPopupSize == SSBPAdsPopup.AdsSize.LARGE) {
                html = html.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSizeScale));
            } else {
                html = html.replace(REPLACE_FONT_SIZE, String.valueOf(mFontSize));
            }
            html = html.replace(REPLACE_WIDTH_SIZE, String.valueOf(adsPopupWidth));
            html = html.replace(REPLACE_HEIGHT_SIZE, String.valueOf(0));
            if (tSsbpAds.adsAction != null && tSsbpAds.adsAction.equalsIgnoreCase(ADS_POPUP)) {
                String dataString;
                if (tSsbpAds.adsHtml != null && tSsbpAds.adsHtml.trim().length() > 0) {
                    dataString = tSsbpAds.adsHtml;
                    html = html.replace(REPLACE_HEADER_DATA, "");
                    html = html.replace(REPLACE_BODY_DATA, dataString);
                    header = null;
                    body = dataString;
                } else {
                    String adsPopupUrl = tSsbpAds.adsLP;
                    String link = tSsbpAds.adsLink;
                    dataString = "<center><img src=\"" + link + "\"/></center>";
                    if (adsPopupUrl != null && adsPopupUrl.trim().length() > 0) {
                        dataString = "<center><a href=\"" + adsPopupUrl + "\"> <img src=\"" + tSsbpAds.adsLink + "\"/></a></center>";
                    }
                    html = html.replace(REPLACE_HEADER_DATA, "");
                    html = html.replace(REPLACE_BODY_DATA, dataString);
                    header = null;
                    body = dataString;
                }

                // Each adsId has its own last show time. The first sighting always shows; later
                // ones show once the repeat interval has passed or a refresh is pending. With
                // TIME_15M, a record at 10:00:00 gives 840 seconds at 10:14, below 900 so nothing
                // shows, and at 10:15 the 900 seconds suffice. The time is recorded even when no
                // listener is set.
                boolean isShow = false;
                // Check time show Ads Popup
                if (!mAdsPopupExist.containsKey(tSsbpAds.adsId)) {
                    String dateTime = SSBPDateTime.getCurrentDate("yyyy/MM/dd HH:mm:ss");
                    mAdsPopupExist.put(tSsbpAds.adsId, dateTime);
                    isShow = true;
                } else if (isTimeShowAdsPopup(getAdsPopupTime(), mAdsPopupExist.get(tSsbpAds.adsId)) || mAdsPopupRefresh) {
                    String dateTime = SSBPDateTime.getCurrentDate("yyyy/MM/dd HH:mm:ss");
                    mAdsPopupExist.put(tSsbpAds.adsId, dateTime);
                    isShow = true;
                }

                if (isShow && mAdsPopupListener != null) {
                    mAdsPopupContent = SSBPAdsPopup.AdsContent.SSBP;
                    mAdsPopupListener.showAds(html);
                    mAdsPopupRefresh = false;
                    mAdsPopupShowOnceTime = true;
                    // Save Time to File
                    if (mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ALWAYS && mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ONCE) {
                        saveLastTimeShowAdsPopup(mContext);
                    }
                }
            } else if (adsTag != null && adsTag.getBody() != null && adsTag.getBody().trim().length() > 0) {
                // Tag popups have no ad id, so they are timed by the single stored timestamp
                // shared by all popups.
                if (isTimeShowAdsPopup(mContext, getAdsPopupTime()) || mAdsPopupRefresh) {
                    String tagHeader = adsTag.getHead();
                    String tagBody = adsTag.getBody();
                    html = html.replace(REPLACE_HEADER_DATA, tagHeader);
                    html = html.replace(REPLACE_BODY_DATA, tagBody);
                    if (mAdsPopupListener != null) {
                        mAdsPopupContent = SSBPAdsPopup.AdsContent.TAG;
                        mAdsPopupListener.showAdTag(html);
                        mAdsPopupRefresh = false;
                        mAdsPopupShowOnceTime = true;
                        // Save Time to File
                        if (mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ALWAYS && mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ONCE) {
                            saveLastTimeShowAdsPopup(mContext);
                        }
                    }
                    header = tagHeader;
                    body = tagBody;
                }
            } else if (adsTagSs != null && adsTagSs.trim().length() > 0) {
                if (isTimeShowAdsPopup(mContext, getAdsPopupTime()) || mAdsPopupRefresh) {
                    html = html.replace(REPLACE_HEADER_DATA, "");
                    html = html.replace(REPLACE_BODY_DATA, adsTagSs);
                    if (mAdsPopupListener != null) {
                        mAdsPopupContent = SSBPAdsPopup.AdsContent.TAG_SS;
                        mAdsPopupListener.showAdTagSs(html);
                        mAdsPopupRefresh = false;
                        mAdsPopupShowOnceTime = true;
                        // Save Time to File
                        if (mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ALWAYS && mAdsPopupTime != SSBPAdsPopup.AdsTime.TIME_ONCE) {
                            saveLastTimeShowAdsPopup(mContext);
                        }
                    }
                    header = null;
                    body = adsTagSs;
                }
            } else {
                // No Data
                onShowNoDataAdsPopup();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No Data
            onShowNoDataAdsPopup();
        }

        // When the timing check blocks a tag popup, header and body stay null and the listener is
        // still told.
        if (mAdsListener != null) {
            mAdsListener.onAds(ADS_POPUP, header, body);
        }
    }

    private void onShowNoDataAdsBanner() {
        if (mAdsBannerListener != null)
            mAdsBannerListener.showNoData();
    }

    private void onShowNoDataAdsPopup() {
        if (mAdsPopupListener != null)
            mAdsPopupListener.showNoData();
    }

    /**
     * Only the first ad in the list is read. Text entries are mapped by key; unknown keys are
     * ignored and a repeated key overwrites the earlier one. Of the links, only "image" is kept.
     * Any exception here is caught by the calling process method.
     */
    private TSsbpAds onParserData(List<SSBPAds> dataList) {
        TSsbpAds tSsbpAds = new TSsbpAds();
        if (dataList != null && dataList.size() > 0) {
            SSBPAds ads = dataList.get(0);
            tSsbpAds.adsId = ads.getAdsId();
            tSsbpAds.adsName = ads.getAdsName();
            tSsbpAds.adsAction = ads.getAdsAction();
            for (SSBPStore text : ads.getAdsTexts()) {
                switch (text.getKey()) {
                    case "title":
                        tSsbpAds.adsTitle = text.getValue();
                        break;
                    case "body":
                        tSsbpAds.adsBody = text.getValue();
                        break;
                    case "lp":
                        tSsbpAds.adsLP = text.getValue();
                        break;
                    case "html":
                        tSsbpAds.adsHtml = text.getValue();
                        break;
                    case "size":
                        tSsbpAds.adsSize = text.getValue();
                        break;
                }
            }

            for (SSBPStore link : ads.getAdsLinks()) {
                switch (link.getKey()) {
                    case "image":
                        tSsbpAds.adsLink = link.getValue();
                        break;
                }
            }

            // Start and end times are converted to strings through SSBPUtility.
            tSsbpAds.adsStartAt = SSBPUtility.makeUTCDateTimeToString(ads.getAdsStartAt());
            tSsbpAds.adsEndAt = SSBPUtility.makeUTCDateTimeToString(ads.getAdsEndAt());
        }
        return tSsbpAds;
    }

    public void onResetAdsBanner() {
        mAdsBannerContent = SSBPAdsBanner.AdsContent.NONE;
    }

    /**
     * Clearing mAdsPopupShowing lets the next beacon load request a popup again.
     */
    public void onResetAdsPopup() {
        mAdsPopupShowing = false;
        mAdsPopupHtml = null;
        mAdsPopupContent = SSBPAdsPopup.AdsContent.NONE;
    }

    /**
     * A null or blank url is ignored. If mContext is not an Activity, the cast fails, and that
     * failure, like a missing handler for the intent, is caught and printed.
     */
    public void openBrowser(String url) {
        if (url != null && url.trim().length() > 0) {
            try {
                 ((Activity) mContext).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One timestamp per app package, formatted "yyyy/MM/dd HH:mm:ss", shared by all popups; it is
     * written after minute-based popups are shown and read back through loadLastTimeShowAdsPopup.
     */
    private synchronized void saveLastTimeShowAdsPopup(Context context) {
        try {
            String dateTime = SSBPDateTime.getCurrentDate("yyyy/MM/dd HH:mm:ss");
            LogUtil.v(TAG + "saveLastTimeShowAdsPopup - dateTime=" + dateTime);
            String key = context.getPackageName() + "KEY_ADS_SHOW_POPUP_TIME";
            SSBPUtility.storeString(context, dateTime, key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same key as the save, and returns the string that isTimeShowAdsPopup treats as the
     * last show time.
     */
    private synchronized String loadLastTimeShowAdsPopup(Context context) {
        String key = context.getPackageName() + "KEY_ADS_SHOW_POPUP_TIME";
        return SSBPUtility.storeString(context, key);
    }

    private boolean isTimeShowAdsPopup(Context context, int intervalTimeRepeatAdsPopup) {
        String dateTime = loadLastTimeShowAdsPopup(context);
        return isTimeShowAdsPopup(intervalTimeRepeatAdsPopup, dateTime);
    }

    /**
     * A missing time, or one shorter than 8 characters, counts as never shown. Otherwise interval
     * times 60 turns minutes into seconds and is compared with the elapsed time, so ALWAYS (0)
     * passes whenever that elapsed time is at least 0. TIME_ONCE ignores both: it is true until
     * any popup has been shown and false after.
     */
    private boolean isTimeShowAdsPopup(int intervalTimeRepeatAdsPopup, String dateTime) {
        boolean isShow = false;
        if (dateTime == null || dateTime.length() < 8) {
            isShow = true;
        } else {
            Date beginTime = SSBPDateTime.convertDateStringToDate(dateTime, "yyyy/MM/dd HH:mm:ss");
            Date lastTime = new Date(System.currentTimeMillis());
            long diffTime = SSBPDateTime.getDiffTime(beginTime, lastTime) ;
            // 0: Always, -1: Once, 5: 5M, 15: 15M, 30: 30M
            // 60: 1H, 180: 3H, 360: 6H, 720: 12H, 1440: 24H
            if (intervalTimeRepeatAdsPopup >= 0 && diffTime >= (intervalTimeRepeatAdsPopup * 60)) {
                isShow = true;
            }
        }
        if (mAdsPopupTime == SSBPAdsPopup.AdsTime.TIME_ONCE) {
            if (mAdsPopupShowOnceTime) {
                isShow = false;
            } else {
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * Reply from the scanner manager: the ad list, an optional ad tag, an optional raw tag string
     * and the beacon it answers.
     */
    public interface SSBPAdsResponse {
        void onAds(List<SSBPAds> ads, SSBPAdTag adsTag, String adsTagSs, TSsbpBeacon beacon);
    }

    /**
     * Exactly one of the three show methods gets the finished page, depending on which source
     * filled it; showNoData covers empty or failed replies, and onData gets the parsed ad before
     * display.
     */
    public interface SSBPAdsListener {
        void showAds(String html);
        void showAdTag(String html);
        void showAdTagSs(String html);
        void showNoData();
        void onData(TSsbpAds ssbpAds);
    }

    public interface SSBPAdsInterstitialListener {
        void onClose();
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.625 gives 26.25 + 0.5, which truncates to 26.
     */
    private int dpToPixels(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The display width in density-independent pixels, the unit of the page's CSS pixels.
     */
    private int getScreenWidth(Context context) {
        // A 1080-pixel-wide display at density 3.0 yields 360.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public com.lanvitia.ssbp.lite.ads.SSBPAdsInterstitialListener getSSBPAdsInterstitialListener() {
        return mSSBPAdsInterstitialListener;
    }

    public void setSSBPAdsInterstitialListener(com.lanvitia.ssbp.lite.ads.SSBPAdsInterstitialListener SSBPAdsInterstitialListener) {
        mSSBPAdsInterstitialListener = SSBPAdsInterstitialListener;
    }
}
