/*
 * Checks the ad banner view against the server's getAdvertisement answers: image, text, tag and
 * tag-SS ads loaded by beacon or by reload, the page written into its WebView, link handling
 * through an external browser intent, and the tap log sent to addAdTapLogs. banner() builds a
 * banner whose listener records each callback as a string in events, so tests assert both order
 * and content. The helper methods for launching, beacons, pages and taps come from AdsTestBase.
 */
package com.lanvitia.ssbp.lite.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AdsBannerTest extends AdsTestBase {
    /**
     * Callback names in arrival order; failures carry their error text.
     */
    private final List<String> events = new ArrayList<>();

    private SSBPAdsBanner banner(Activity activity, SSBPAdsBanner.AdsSize size, SSBPAdsBanner.AdsType type) {
        SSBPAdsBanner banner = new SSBPAdsBanner(activity);
        banner.setSSBPAdsBannerListener(new SSBPAdsBannerListener() {
            public void onBannerRequested(View ad) { events.add("requested"); }
            public void onBannerLoaded(View ad) { events.add("loaded"); }
            public void onBannerFailed(View ad, String error) { events.add("failed " + error); }
            public void onBannerExpanded(View ad) { events.add("expanded"); }
            public void onBannerCollapsed(View ad) { events.add("collapsed"); }
            public void onBannerClicked(View ad) { events.add("clicked"); }
            public void onLeaveApplication(View ad) { events.add("left"); }
        });
        // Size and type must be set before enabling, as they decide the size and adType sent in
        // the request.
        banner.initAds(size, type);
        banner.setAdsBannerEnable(true);
        return banner;
    }

    @Test
    public void bannerShowsTheBeaconsImageAdOpensItsLinkAndLogsATap() {
        Activity activity = launch();
        SSBPAdsBanner banner = banner(activity, SSBPAdsBanner.AdsSize.MEDIUM, SSBPAdsBanner.AdsType.BANNER);
        // A load triggered by a beacon fires "loaded" but not "requested"; the second list entry
        // comes from the reload.
        SSBPAdsManager.getInstance(activity).loadAdsByBeacon(beacon("1001", 2), null);
        waitFor("banner", () -> events.contains("loaded"));
        banner.onReloadAds();
        // The reload issues a second getAdvertisement request.
        waitFor("reload", () -> server.received("/v1/ssbp/getAdvertisement").size() == 2);

        JsonObject request = last(server.received("/v1/ssbp/getAdvertisement"));
        // MEDIUM asks for 320x100, and the beacon id of the last load rides along on the reload.
        assertEquals("banner 320x100 1001", request.get("adType").getAsString() + " "
                + request.get("size").getAsString() + " " + request.get("beaconId").getAsString());
        assertEquals(List.of("loaded", "requested"), events);
        WebView web = (WebView) banner.getChildAt(0);
        String page = page(web);
        assertTrue(page, page.contains("<a href=\"https://shop.example.com/banner\"> <img src=\"https://img.example.com/banner.png\"/></a>"));
        // The page fixes the outer div to the requested size.
        assertTrue(page, page.contains("div.outer-div {width:320px; height:100px;}"));

        // Returning true means the banner handles the link itself by opening a browser intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example.com/banner"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://shop.example.com/banner", browser.getAction() + " " + browser.getDataString());
        assertEquals("clicked", events.get(events.size() - 1));

        // A finger lift on the WebView sends one tap log, type 1, for ad a-102.
        tap(web);
        waitFor("tap log", () -> !tapLogs().isEmpty());
        assertEquals("a-102/1", tapLogs());
    }

    @Test
    public void bannerShowsNoDataTextTagAndTagSsPages() {
        Activity activity = launch();
        SSBPAdsBanner banner = banner(activity, SSBPAdsBanner.AdsSize.SMALL, SSBPAdsBanner.AdsType.TEXT);
        SSBPAdsManager ads = SSBPAdsManager.getInstance(activity);
        // Beacon 1002 has a banner ad only, so a text banner gets no data.
        ads.loadAdsByBeacon(beacon("1002", 2), null);
        waitFor("no data", () -> events.contains("failed NoData"));
        WebView web = (WebView) banner.getChildAt(0);

        ads.loadAdsByBeacon(beacon("1001", 2), null);
        // The page is read only after it has loaded, so the check cannot see a stale page.
        waitFor("text ad", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(page(web).contains("<b>Sale today</b><br>All shoes half price"));

        // Re-initialising switches the same banner to image ads without creating a new WebView.
        banner.initAds(SSBPAdsBanner.AdsSize.SMALL, SSBPAdsBanner.AdsType.BANNER);
        ads.loadAdsByBeacon(beacon("2001", 2), null);
        waitFor("tag", () -> page(web).contains("tag ad"));
        // Tag ads load with a localhost base URL, so their scripts run in a page with an origin.
        assertEquals("http://localhost/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page(web).contains("<script>var tag=1;</script>"));

        ads.loadAdsByBeacon(beacon("7001", 2), null);
        waitFor("tag-SS", () -> page(web).contains("ss beacon ad"));
        // Tag-SS ads load with no base URL.
        assertEquals(null, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // Loads triggered by beacons on this banner fire no "loaded" callbacks; only the failure
        // was reported.
        assertEquals(List.of("failed NoData"), events);
        // Once the banner is reset, its links are left to the WebView.
        ads.onResetAdsBanner();
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://shop.example.com/"));
    }
}
