/*
 * Checks the interstitial popup ad: the request sent for its size, the SSBPAdsInterstitial
 * activity it starts, the page and layout inside, the close button, the tap log, and the rules for
 * when a beacon may show another popup. popup() builds a popup whose listener records callbacks as
 * strings in events. The interstitial is built by hand from the intent the app activity started.
 */
package com.lanvitia.ssbp.lite.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AdsPopupTest extends AdsTestBase {
    private final List<String> events = new ArrayList<>();

    /**
     * The repeat time decides how soon a beacon may show the same popup again.
     */
    private SSBPAdsPopup popup(Activity activity, SSBPAdsPopup.AdsTime time) {
        SSBPAdsPopup popup = new SSBPAdsPopup(activity);
        popup.setSSBPAdsInterstitialListener(new SSBPAdsInterstitialListener() {
            public void onInterstitialRequested() { events.add("requested"); }
            public void onInterstitialLoaded() { events.add("loaded"); }
            public void onInterstitialFailed(String error) { events.add("failed " + error); }
            public void onInterstitialShown() { events.add("shown"); }
            public void onInterstitialClicked() { events.add("clicked"); }
            public void onInterstitialVideoEnded() { events.add("video ended"); }
            public void onLeaveApplication() { events.add("left"); }
            public void onInterstitialDismissed() { events.add("dismissed"); }
        });
        popup.initAds(SSBPAdsPopup.AdsSize.MEDIUM);
        popup.setAdsPopupEnable(true);
        popup.setTimeShowPopup(time);
        return popup;
    }

    @Test
    public void popupShowsTheAdInTheInterstitialLogsATapAndCloses() {
        Activity activity = launch();
        // A reload requests the ad and starts the interstitial.
        popup(activity, SSBPAdsPopup.AdsTime.TIME_5M).onReloadAds();
        waitFor("popup", () -> events.contains("loaded"));

        JsonObject request = last(server.received("/v1/ssbp/getAdvertisement"));
        // MEDIUM popups ask for 320x250.
        assertEquals("popup 320x250", request.get("adType").getAsString() + " " + request.get("size").getAsString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSBPAdsInterstitial.class.getName(), intent.getComponent().getClassName());
        SSBPAdsInterstitial interstitial = Robolectric.buildActivity(SSBPAdsInterstitial.class, intent).setup().get();
        View content = interstitial.getWindow().getDecorView();
        WebView web = find(content, WebView.class);
        // The page's outer div is 320 wide with a height of 0.
        assertTrue(page(web), page(web).contains("div.outer-div {width:320px; height:0px;}"));
        assertTrue(page(web).contains("<div>general popup</div>"));
        // The ad's 320 dp, narrowed to fit the screen beside the close button's overhang.
        assertEquals(320 - 2 * 26 - 2 * 3, web.getLayoutParams().width);

        ImageView close = find(content, ImageView.class);
        // The close button stays hidden until the page reports it has finished loading.
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(View.VISIBLE, close.getVisibility());

        tap(web);
        waitFor("tap log", () -> !tapLogs().isEmpty());
        // One tap log of type 1 for ad a-902.
        assertEquals("a-902/1", tapLogs());

        close.performClick();
        assertTrue(interstitial.isFinishing());
        // A clicked event is not reported for a tap; closing reports dismissed last.
        assertEquals(List.of("requested", "loaded", "shown", "dismissed"), events);
    }

    @Test
    public void aBeaconsPopupWaitsForTheOpenOneAndForItsRepeatTime() {
        Activity activity = launch();
        SSBPAdsPopup popup = popup(activity, SSBPAdsPopup.AdsTime.TIME_5M);
        SSBPAdsManager ads = SSBPAdsManager.getInstance(activity);
        List<String> answered = new ArrayList<>();
        // A beacon-triggered load reports through the callback as well as starting the
        // interstitial.
        ads.loadAdsByBeacon(beacon("1001", 1), (type, head, body) -> answered.add(body));
        waitFor("first popup", () -> answered.size() == 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The interstitial receives the ad id through the ads_id extra.
        assertEquals("a-103", intent.getStringExtra("ads_id"));

        // While it is open, a changed beacon asks for no popup.
        ads.loadAdsByBeacon(beacon("1001", 2), null);
        // Destroying the interstitial marks the popup as no longer open.
        Robolectric.buildActivity(SSBPAdsInterstitial.class, intent).setup().destroy();
        ads.loadAdsByBeacon(beacon("1001", 3), (type, head, body) -> answered.add(body));
        waitFor("second answer", () -> answered.size() == 2);
        // Only two requests: the load made while the popup was open never reached the server.
        assertEquals(2, server.received("/v1/ssbp/getAdvertisement").size());
        // The second answer arrived, but within five minutes of the first popup nothing is
        // started.
        assertNull("within 5 minutes", shadowOf(activity).getNextStartedActivity());

        // TIME_ALWAYS removes the wait, so the next load shows the popup again.
        popup.setTimeShowPopup(SSBPAdsPopup.AdsTime.TIME_ALWAYS);
        ads.loadAdsByBeacon(beacon("1001", 1), (type, head, body) -> answered.add(body));
        waitFor("third answer", () -> answered.size() == 3);
        assertEquals("a-103", shadowOf(activity).getNextStartedActivity().getStringExtra("ads_id"));
    }
}
