/*
 * Loads a banner ad for the beacon that SSBPSdkIF currently reports. It asks the shared
 * SSBCommunicator for a banner ad, copies the first returned ad's text and link key-value pairs
 * into its fields, turns that ad into one HTML string and loads it into an HtmlBannerWebView.
 * Results reach the caller only through the CustomEventBannerListener given to loadBanner, which
 * gets onBannerFailed on the paths that load no HTML. The web view is kept so onInvalidate can
 * destroy it, and the server extras are kept so getId can read the SDK id.
 */
package com.valdanix.mediation.ssbwrapper;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.valdanix.ads.AdViewController;
import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.banner.ads.CustomEventBanner;
import com.valdanix.banner.ads.HtmlBannerWebView;
import com.valdanix.banner.ads.factories.HtmlBannerWebViewFactory;
import com.valdanix.beacon.SSBCommunicator;
import com.valdanix.beacon.SSBRequestListener;
import com.valdanix.common.CDAdSize;
import com.valdanix.common.logging.CDAdLog;
import com.valdanix.mediation.CDMediationAdRequest;
import com.valdanix.mediation.MediationConstants;
import com.valdanix.model.Advertisement;
import com.valdanix.model.KeyValue;
import com.valdanix.network.response.AdResponse;
import com.valdanix.network.response.GetAdvertisementResponse;
import com.valdanix.network.response.SSBBaseResponse;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import java.util.Map;

public class SSBEventBanner extends CustomEventBanner {

    /**
     * Created only when the response yields HTML to load; otherwise it stays null, which
     * onInvalidate checks.
     */
    private HtmlBannerWebView mHtmlBannerWebView;
    private Context mContext;
    private CustomEventBanner.CustomEventBannerListener mCustomEventBannerListener;
    private static final String TAG = "SSBEventBanner";
    /**
     * Set by loadBanner and read by getId, so getId returns an empty string before any load.
     */
    private Map<String, String> mServerExtras;

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener,
                              Map<String, Object> localExtras, final CDAdSize adSize,
                              final CDMediationAdRequest mediationSettings,
                              final Map<String, String> serverExtras) {

        this.mCustomEventBannerListener = customEventBannerListener;
        this.mServerExtras = serverExtras;

        // The request is asynchronous: loadBanner returns at once, and the listener below chooses
        // between loading HTML and reporting failure.
        SSBCommunicator communicator = SSBCommunicator.getSharedCommunicator(context);

        // Passes the beacon currently detected by the beacon SDK, so the ad returned depends on
        // that beacon; the request is tagged FetchAdvertisements.
        communicator.getAdvertisementForBeacon(AdResponse.CDAdType.CDAdTypeBanner,
                adSize,
                SSBPSdkIF.getInstance(context).getBeaconDetected(),
                new SSBRequestListener() {
                    @Override
                    public void onSuccess(SSBApiType apitype, SSBBaseResponse response) {

                        if (response != null) {
                            // This is an exact class comparison, so a subclass of
                            // GetAdvertisementResponse is handled like any other type and falls
                            // through to failure.
                            if (response.getClass() == GetAdvertisementResponse.class) {
                                GetAdvertisementResponse getAdvertisementResponse = (GetAdvertisementResponse) response;
                                if(getAdvertisementResponse.getAds() != null && getAdvertisementResponse.getAds().size() > 0) {
                                    // Only the first ad in the list is used; any others are
                                    // ignored.
                                    Advertisement ad = getAdvertisementResponse.getAds().get(0);

                                    if(ad.getAdTexts() != null && ad.getAdTexts().size() > 0) {
                                        // Copies known keys into the ad's fields and skips unknown
                                        // keys; a repeated key keeps the last value, e.g. title
                                        // entries A then B leave the title as B.
                                        for(KeyValue kv : ad.getAdTexts()) {
                                            switch(kv.getKey()) {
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
                                        // Only the image key is read from the links; other link
                                        // keys are skipped.
                                        for(KeyValue kv : ad.getAdLinks()) {
                                            switch(kv.getKey()) {
                                                case "image":
                                                    ad.setImage(kv.getValue());
                                                    break;
                                            }
                                        }
                                    }

                                    String htmlData = "";

                                    // Order of precedence: the "text" action builds title and
                                    // body paragraphs. Otherwise a non-empty body is used as raw
                                    // HTML. Otherwise non-empty html is used. Otherwise image
                                    // markup is built.
                                    if (!ad.getAdAction().equals("text") && ad.getBody() != null && ad.getBody().length() > 0) {
                                        htmlData = ad.getBody();
                                    } else if (ad.getAdAction().equals("text")) {
                                        // Title and body are HTML-escaped here, so a title of A &
                                        // B becomes A &amp; B inside the title paragraph, whereas
                                        // the first branch inserts the body unescaped.
                                        htmlData = String.format("<p class=\"adSsTitle\">%s</p>" +
                                                "<p>%s</p>", htmlEncode(ad.getTitle()), htmlEncode(ad.getBody()));
                                    } else if (ad.getHtml().length() > 0) {
                                        htmlData = ad.getHtml();
                                    } else {
                                        String imageUrlStr = ad.getImage();

                                        // Any image string containing http anywhere counts as
                                        // absolute; other strings are prefixed with the
                                        // CD_BEACON_HOST string resource.
                                        if (!imageUrlStr.contains("http"))
                                        {
                                            String baseUrl = "";

                                            // The resource is looked up by name at run time; if
                                            // the lookup throws, the empty catch leaves baseUrl
                                            // empty and the image path is used unchanged.
                                            try {
                                                baseUrl = context.getResources().getText(context.getResources().getIdentifier("CD_BEACON_HOST",
                                                        "string", context.getPackageName())).toString();

                                                // A slash is appended only to a valid URL that lacks
                                                // one, so base B and path p.png give B/p.png rather
                                                // than Bp.png; an invalid base is prefixed
                                                // unchanged.
                                                if (baseUrl != null && URLUtil.isValidUrl(baseUrl) && !baseUrl.endsWith("/"))
                                                {
                                                    baseUrl = baseUrl + "/";
                                                }
                                            } catch (Throwable ex) {
                                            }

                                            imageUrlStr = String.format("%s%s", baseUrl, imageUrlStr);
                                        }

                                        // An empty landing page falls back to #, so the link
                                        // always has a target.
                                        String imgLp = ad.getLp().length() > 0 ? ad.getLp() : "#";

                                        // The body style removes margin and padding so the image
                                        // sits flush inside the banner.
                                        htmlData = String.format("%s<a href='%s'><img src=\"%s\" /></a>%s",
                                                "<body style=\"margin:0;padding:0\">", htmlEncode(imgLp), htmlEncode(imageUrlStr), "</body>\n");
                                    }

                                    if (htmlData != null && htmlData.length() > 0) {
                                        // Passes the banner listener and the clickAction server
                                        // extra, so serverExtras must be non-null by the time a
                                        // response arrives.
                                        mHtmlBannerWebView = HtmlBannerWebViewFactory.create(
                                                context,
                                                null,
                                                customEventBannerListener,
                                                false,
                                                null,
                                                null,
                                                serverExtras.get("clickAction"));

                                        AdViewController.setShouldHonorServerDimensions(mHtmlBannerWebView);

                                        mHtmlBannerWebView.loadHtmlResponse(htmlData);

                                        // This return is what skips the failure callback; every
                                        // other path through onSuccess ends at onBannerFailed.
                                        return;
                                    }
                                }
                            }
                        }

                        // Reached for a null response, another response type, a missing or empty
                        // ad list, or empty HTML.
                        customEventBannerListener.onBannerFailed(CDAdErrorCode.NETWORK_INVALID_STATE);
                    }

                    @Override
                    public void onFailure(SSBApiType apiType, String reason) {
                        // Request failures report the same error code as a bad response, and the
                        // reason string is dropped.
                        customEventBannerListener.onBannerFailed(CDAdErrorCode.NETWORK_INVALID_STATE);
                    }
                }, context, SSBRequestListener.SSBApiType.FetchAdvertisements);
    }

    /**
     * A null-tolerant wrapper: TextUtils.htmlEncode escapes characters such as < and &, and null
     * passes through as null.
     */
    private static String htmlEncode(final String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    protected void onInvalidate() {
        // The null check covers invalidation after a load that never created a web view.
        if (mHtmlBannerWebView != null){
            mHtmlBannerWebView.destroy();
        }
        CDAdLog.d(TAG, "onInvalidate");
    }

    /**
     * Returns the SDK id from the server extras, or an empty string if none is set.
     */
    @Override
    protected String getId() {
        CDAdLog.d(TAG, "getId");
        // Also returns the empty string when the key maps to null.
        if(mServerExtras != null && mServerExtras.size() > 0 && mServerExtras.keySet().contains(MediationConstants.SDK_ID) && mServerExtras.get(MediationConstants.SDK_ID) != null) {
            return mServerExtras.get(MediationConstants.SDK_ID);
        }
        return "";
    }

}
