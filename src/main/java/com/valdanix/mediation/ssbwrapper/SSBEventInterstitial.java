/*
 * Loads a full-screen interstitial for the currently detected beacon. It requests a popup-type ad
 * from the shared SSBCommunicator and builds HTML from the first ad, using the same precedence as
 * the banner. It then stores that HTML, with size and stretch settings, in a fresh mServerExtras
 * map. On success it copies those extras into fields, registers an
 * EventForwardingBroadcastReceiver under a newly generated broadcast id and hands everything to
 * CDAdActivity.preRenderHtml; showInterstitial later starts CDAdActivity with the same fields and
 * id. Failed steps report onInterstitialFailed, and onInvalidate unregisters the receiver.
 */
package com.valdanix.mediation.ssbwrapper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.beacon.SSBCommunicator;
import com.valdanix.beacon.SSBRequestListener;
import com.valdanix.common.AdReport;
import com.valdanix.common.CDAdConstants;
import com.valdanix.common.CDAdSize;
import com.valdanix.common.ExternalViewabilitySessionManager;
import com.valdanix.common.util.Utils;
import com.valdanix.interstitial.ads.CDAdActivity;
import com.valdanix.interstitial.ads.CustomEventInterstitial;
import com.valdanix.interstitial.ads.EventForwardingBroadcastReceiver;
import com.valdanix.mediation.CDMediationAdRequest;
import com.valdanix.mediation.MediationConstants;
import com.valdanix.model.Advertisement;
import com.valdanix.model.KeyValue;
import com.valdanix.network.response.AdResponse;
import com.valdanix.network.response.GetAdvertisementResponse;
import com.valdanix.network.response.SSBBaseResponse;
import com.valdanix.network.response.TypeParser;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import java.util.HashMap;
import java.util.Map;

public class SSBEventInterstitial extends CustomEventInterstitial {

    protected Context mContext;

    /**
     * Holds the local extras from loadInterstitial; getId reads the SDK id from here, whereas the
     * banner reads it from server extras.
     */
    protected Map<String, Object> mParams;

    /**
     * Replaced on each usable response by a map built from the ad; the server extras passed to
     * loadInterstitial are not stored.
     */
    protected HashMap<String, String> mServerExtras;
    /**
     * Generated per load and shared by the broadcast receiver, preRenderHtml and showInterstitial,
     * which ties events from the activity to this interstitial's listener.
     */
    protected long mBroadcastIdentifier;

    protected ExternalViewabilitySessionManager mExternalViewabilitySessionManager;

    /**
     * Filled by extractExtras and read by preRenderHtml and showInterstitial, so these values hold
     * only after a successful load.
     */
    private String mHtmlData;
    private boolean mIsScrollable;
    private String mRedirectUrl;
    private String mClickthroughUrl;
    /**
     * Registered during a successful load and unregistered in onInvalidate; it stays null if no ad
     * was loaded.
     */
    private EventForwardingBroadcastReceiver mBroadcastReceiver;
    protected AdReport mAdReport;

    @Override
    protected void loadInterstitial(final Context context,
                                    final CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras,
                                    CDMediationAdRequest mediationSettings,
                                    final CDAdSize cdAdSize,
                                    final HashMap<String, String> serverExtras) {

        this.mParams = localExtras;
        // Kept for preRenderHtml and showInterstitial, which run after this method has returned.
        this.mContext = context;

        SSBCommunicator communicator = SSBCommunicator.getSharedCommunicator(context);

        // Requests a popup-type ad for the detected beacon; the response arrives asynchronously in
        // the listener below.
        communicator.getAdvertisementForBeacon(AdResponse.CDAdType.CDAdTypePopup,
                cdAdSize,
                SSBPSdkIF.getInstance(context).getBeaconDetected(),
                new SSBRequestListener() {
                    @Override
                    public void onSuccess(SSBApiType apitype, SSBBaseResponse response) {

                        if (response != null) {
                            // An exact class match; any other response type ends in
                            // onInterstitialFailed.
                            if (response.getClass() == GetAdvertisementResponse.class) {
                                GetAdvertisementResponse getAdvertisementResponse = (GetAdvertisementResponse) response;
                                if(getAdvertisementResponse.getAds() != null && getAdvertisementResponse.getAds().size() > 0) {
                                    // Only the first ad is used; the rest are ignored.
                                    Advertisement ad = getAdvertisementResponse.getAds().get(0);

                                    if(ad.getAdTexts() != null && ad.getAdTexts().size() > 0) {
                                        // Copies known keys into the ad and skips unknown ones; a
                                        // repeated key keeps its last value.
                                        for (KeyValue kv : ad.getAdTexts()) {
                                            switch (kv.getKey()) {
                                                case "title":
                                                    ad.setTitle(kv.getValue());
                                                    break;
                                                case "body":
                                                    ad.setBody(kv.getValue());
                                                    break;
                                                case "lp":
                                                    ad.setLp(kv.getValue());
                                                    break;
                                                case "html":
                                                    ad.setHtml(kv.getValue());
                                                    break;
                                                case "size":
                                                    ad.setSize(kv.getValue());
                                                    break;
                                            }
                                        }
                                    }

                                    if(ad.getAdLinks() != null && ad.getAdLinks().size() > 0) {
                                        for(KeyValue kv : ad.getAdLinks()) {
                                            switch(kv.getKey()) {
                                                case "image":
                                                    ad.setImage(kv.getValue());
                                                    break;
                                            }
                                        }
                                    }

                                    String htmlData = "";

                                    // The precedence is the same as in the banner: "text" action,
                                    // then body, then html, then image markup.
                                    if (!ad.getAdAction().equals("text") && ad.getBody() != null && ad.getBody().length() > 0) {
                                        htmlData = ad.getBody();
                                    } else if (ad.getAdAction().equals("text")) {
                                        // Escapes title and body, e.g. a body of <b> appears as
                                        // &lt;b&gt; in the second paragraph.
                                        htmlData = String.format("<p class=\"adSsTitle\">%s</p>" +
                                                "<p>%s</p>", htmlEncode(ad.getTitle()), htmlEncode(ad.getBody()));
                                    } else if (ad.getHtml().length() > 0) {
                                        htmlData = ad.getHtml();
                                    } else {
                                        String imageUrlStr = ad.getImage();

                                        // Any string containing http counts as absolute; other
                                        // paths get the CD_BEACON_HOST resource prefixed, or
                                        // nothing if the lookup throws.
                                        if (!imageUrlStr.contains("http"))
                                        {
                                            String baseUrl = "";

                                            try {
                                                baseUrl = context.getResources().getText(context.getResources().getIdentifier("CD_BEACON_HOST",
                                                        "string", context.getPackageName())).toString();

                                                // A slash is added only to a valid base URL that
                                                // lacks one, so the base and the relative path join
                                                // with exactly one slash.
                                                if (baseUrl != null && URLUtil.isValidUrl(baseUrl) && !baseUrl.endsWith("/"))
                                                {
                                                    baseUrl = baseUrl + "/";
                                                }
                                            } catch (Throwable ex) {
                                            }

                                            imageUrlStr = String.format("%s%s", baseUrl, imageUrlStr);
                                        }

                                        // An empty landing page falls back to #.
                                        String imgLp = ad.getLp().length() > 0 ? ad.getLp() : "#";

                                        // The flex column body centres the image horizontally and
                                        // vertically across the full interstitial area.
                                        htmlData = String.format("%s<a href='%s'><img src=\"%s\" /></a>%s",
                                                "<body style=\"margin:0;padding:0;position:relative;text-align:center;display:flex;width:100%;height:100%;justify-content:center;flex-direction:column;\">", htmlEncode(imgLp), htmlEncode(imageUrlStr), "</body>\n");
                                    }

                                    if (htmlData != null && htmlData.length() > 0) {

                                        // A new map is built per response, so extras from an
                                        // earlier load are discarded.
                                        mServerExtras = new HashMap<>();

                                        mServerExtras.put("Html-Response-Body", htmlData);
                                        // Height and width come from the requested size as decimal
                                        // strings, e.g. a 320 by 480 size gives w 320 and h 480;
                                        // cdAdSize must be non-null.
                                        mServerExtras.put("h", cdAdSize.getHeight()+"");
                                        mServerExtras.put("w", cdAdSize.getWidth()+"");
                                        // Enables stretching and sets the aspect-fit stretch type
                                        // under the orientation key.
                                        mServerExtras.put("stretch", "1");
                                        mServerExtras.put("com.chalkdigitalorientation", CDAdConstants.StretchType.STRETCH_TYPE_ASPECT_FIT.toString());

                                        if (extrasAreValid(mServerExtras)) {

                                            // Order matters: extractExtras fills the fields that
                                            // preRenderHtml reads, and the id and receiver are set
                                            // up first so preRenderHtml passes on the same id the
                                            // receiver listens for.
                                            extractExtras(mServerExtras);
                                            mBroadcastIdentifier = Utils.generateUniqueId();

                                            mBroadcastReceiver = new EventForwardingBroadcastReceiver(customEventInterstitialListener,
                                                    mBroadcastIdentifier);
                                            mBroadcastReceiver.register(mBroadcastReceiver, context);

                                            preRenderHtml(customEventInterstitialListener, mServerExtras);

                                            // Returning here skips both failure calls below.
                                            return;
                                        }

                                        // Reached only when the map just built lacks the HTML body
                                        // key.
                                        customEventInterstitialListener.onInterstitialFailed(CDAdErrorCode.NETWORK_INVALID_STATE);

                                        return;
                                    }
                                }
                            }
                        }

                        // Reached for a null or other-typed response, a missing or empty ad list,
                        // or empty HTML.
                        customEventInterstitialListener.onInterstitialFailed(CDAdErrorCode.NETWORK_INVALID_STATE);
                    }

                    @Override
                    public void onFailure(SSBApiType apiType, String reason) {
                        // Request failures report the same error code, and the reason string is
                        // dropped.
                        customEventInterstitialListener.onInterstitialFailed(CDAdErrorCode.NETWORK_INVALID_STATE);
                    }
                }, context, SSBRequestListener.SSBApiType.FetchAdvertisements);
    }

    @Override
    public void onInvalidate() {
        // Guards against invalidation before a successful load has registered a receiver.
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.unregister(mBroadcastReceiver);
        }
    }

    private static String htmlEncode(final String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    private boolean extrasAreValid(final Map<String, String> serverExtras) {

        // Only the key's presence is checked, not its content.
        return serverExtras.containsKey("Html-Response-Body");
    }

    @Override
    protected String getId() {
        // Reads from the local extras; TypeParser.parseString converts the value, with an empty
        // string as the default.
        if(mParams != null && mParams.keySet().contains(MediationConstants.SDK_ID)) {
            return TypeParser.parseString(mParams.get(MediationConstants.SDK_ID), "");
        }

        return "";
    }

    /**
     * The following methods are for CDAdActivity based interstitials only.
     */
    protected void extractExtras(final Map<String, String> serverExtras) {
        // Boolean.valueOf yields false for a missing Scrollable key, and the map built in
        // loadInterstitial sets no Scrollable, Redirect-Url or Clickthrough-Url, so those fields
        // end up false and null.
        mHtmlData = serverExtras.get("Html-Response-Body");
        mIsScrollable = Boolean.valueOf(serverExtras.get("Scrollable"));
        mRedirectUrl = serverExtras.get("Redirect-Url");
        mClickthroughUrl = serverExtras.get("Clickthrough-Url");
    }

    protected void preRenderHtml(final CustomEventInterstitialListener customEventInterstitialListener,
                                 @NonNull final Map<String, String> serverExtras) {
        // Passes the fields set by extractExtras together with the broadcast id, so extractExtras
        // must run first or the HTML passed is null.
        CDAdActivity.preRenderHtml(this, mContext, mAdReport,
                customEventInterstitialListener, mHtmlData, mIsScrollable, mRedirectUrl, mClickthroughUrl,
                mBroadcastIdentifier, serverExtras);
    }

    @Override
    public void showInterstitial() {
        // Starts the activity with the state stored by the last successful load; calling it before
        // such a load passes null HTML and null extras.
        CDAdActivity.start(mContext, mHtmlData, mAdReport,
                mIsScrollable, mRedirectUrl, mClickthroughUrl, mBroadcastIdentifier, mServerExtras);
    }
}
