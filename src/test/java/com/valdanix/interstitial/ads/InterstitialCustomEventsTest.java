/*
 * Loads two CustomEventInterstitial implementations and, when loading succeeds, calls
 * showInterstitial and inspects the activity intent recorded by Robolectric's application shadow.
 * The listener keeps only the loaded flag and the failure code, and ignores the shown and
 * dismissed callbacks. The beacon tests follow the banner case with a 300x250 size. The Spark
 * tests pass a VAST body and a template URL through server extras, so their outcome depends on
 * whether the template can be fetched.
 */
package com.valdanix.interstitial.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;

import com.lanvitia.ssbp.SdkTestBase;
import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.common.CDAdSize;
import com.valdanix.mediation.ssbwrapper.SSBEventInterstitial;
import com.valdanix.spark.SparkInterstitial;

import org.junit.Test;

import java.util.HashMap;

import ssbpserver.SSBPServer;

/**
 * SSBEventInterstitial (with a beacon the scanner reported) and SparkInterstitial as the mediation
 * SDK loads and shows them.
 */
public class InterstitialCustomEventsTest extends SdkTestBase {
    /**
     * This field is never reset, but JUnit creates a new test instance for each test method, so
     * every test starts with false.
     */
    private boolean loaded;
    private CDAdErrorCode failed;
    private final CustomEventInterstitial.CustomEventInterstitialListener listener = new CustomEventInterstitial.CustomEventInterstitialListener() {
        @Override
        public void onInterstitialLoaded() {
            loaded = true;
        }

        @Override
        public void onInterstitialFailed(CDAdErrorCode errorCode) {
            failed = errorCode;
        }

        @Override
        public void onInterstitialShown() {
        }

        @Override
        public void onInterstitialDismissed() {
        }
    };

    private CustomEventInterstitial loadWithBeacon(String uuid, String major, String minor) {
        hitBeacon(uuid, major, minor);
        CustomEventInterstitial interstitial = new SSBEventInterstitial();
        interstitial.loadInterstitial(app, listener, new HashMap<>(), null, new CDAdSize(300, 250), new HashMap<>());
        waitFor("the interstitial", () -> loaded || failed != null);
        return interstitial;
    }

    @Test
    public void theBeaconsPopupAdIsPreRenderedAndShown() {
        CustomEventInterstitial interstitial = loadWithBeacon("B9407F30-F5F8-466E-AFF9-25556B57FE6D", "1", "1");
        assertTrue(loaded);
        // For this interstitial the server is asked for adType popup.
        assertEquals("popup", server.received("/v1/ssbp/getAdvertisement").get(0).get("adType").getAsString());
        // After a successful load, showInterstitial starts CDAdActivity with the ad HTML in the
        // Html-Response-Body extra.
        interstitial.showInterstitial();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CDAdActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("<div>popup</div>", started.getStringExtra("Html-Response-Body"));
    }

    @Test
    public void aBeaconWithoutAdsFailsTheInterstitial() {
        loadWithBeacon("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", "100", "1");
        assertFalse(loaded);
        assertEquals(CDAdErrorCode.NETWORK_INVALID_STATE, failed);
    }

    private CustomEventInterstitial loadSpark(String vpaidSourceUrl) {
        HashMap<String, String> serverExtras = new HashMap<>();
        // The line separator inside the VAST body checks that line breaks are dropped, because the
        // expected script below has the VAST on one line.
        serverExtras.put("Html-Response-Body", "<VAST version=\"2.0\">" + System.lineSeparator() + "<Ad id=\"v1\"/></VAST>");
        serverExtras.put("VPAID_SOURCE_URL", vpaidSourceUrl);
        CustomEventInterstitial interstitial = new SparkInterstitial();
        // The size is null here, so the Spark load relies only on the server extras.
        interstitial.loadInterstitial(app, listener, new HashMap<>(), null, null, serverExtras);
        waitFor("the VPAID interstitial", () -> loaded || failed != null);
        return interstitial;
    }

    @Test
    public void sparkFillsTheVpaidTemplateAndShowsIt() {
        CustomEventInterstitial interstitial = loadSpark(server.baseUrl() + SSBPServer.VPAID_PATH);
        assertTrue(loaded);
        interstitial.showInterstitial();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SparkActivity.class.getName(), started.getComponent().getClassName());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The expected player div is sized to the Robolectric display in pixels, and the body has
        // a 54px bottom margin.
        assertEquals("<html><body style=\"margin-bottom:54px\"><div id=\"player\" style=\"width:"
                        + screen.widthPixels + "px;height:" + screen.heightPixels + "px\"></div>"
                        + "<script>var vast = '<VAST version=\"2.0\"><Ad id=\"v1\"/></VAST>';</script></body></html>",
                started.getStringExtra("Html-Response-Body"));
    }

    @Test
    public void sparkFailsWhenTheVpaidSourceCannotBeFetched() {
        // The server answers this path with 404, which the interstitial reports as
        // VPAID_SOURCE_URL_ERROR.
        loadSpark(server.baseUrl() + "/no-such-template.html");
        assertFalse(loaded);
        assertEquals(CDAdErrorCode.VPAID_SOURCE_URL_ERROR, failed);
    }
}
