/*
 * Loads SSBEventBanner through the CustomEventBanner interface after reporting a beacon, and
 * captures the outcome through the listener in loaded or failed. One test beacon has a banner ad
 * on the server and the other has none.
 */
package com.valdanix.banner.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.lanvitia.ssbp.SdkTestBase;
import com.valdanix.ads.CDAdErrorCode;
import com.valdanix.common.CDAdSize;
import com.valdanix.mediation.ssbwrapper.SSBEventBanner;

import org.junit.Test;

import java.util.HashMap;

/** SSBEventBanner as the mediation SDK loads it, with a beacon the scanner reported. */
public class SSBEventBannerTest extends SdkTestBase {
    private View loaded;
    private CDAdErrorCode failed;
    /**
     * Exactly one callback is expected per load, and each test asserts that the other field stayed
     * null.
     */
    private final CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
        @Override
        public void onBannerLoaded(View bannerView) {
            loaded = bannerView;
        }

        @Override
        public void onBannerFailed(CDAdErrorCode errorCode) {
            failed = errorCode;
        }
    };

    private void loadWithBeacon(String uuid, String major, String minor) {
        hitBeacon(uuid, major, minor);
        CustomEventBanner banner = new SSBEventBanner();
        banner.loadBanner(app, listener, new HashMap<>(), new CDAdSize(320, 50), null, new HashMap<>());
        // Waiting on either field lets a failure end the wait at once instead of at a timeout.
        waitFor("the banner", () -> loaded != null || failed != null);
    }

    @Test
    public void theBeaconsBannerAdIsShownAsHtml() {
        loadWithBeacon("B9407F30-F5F8-466E-AFF9-25556B57FE6D", "1", "1");
        assertNull(failed);
        // The loaded view is a WebView whose HTML wraps the ad image in its link and ends with a
        // newline.
        assertEquals("<body style=\"margin:0;padding:0\"><a href='https://shop.example.com/banner'>"
                        + "<img src=\"https://img.example.com/banner.png\" /></a></body>\n",
                shadowOf((WebView) loaded).getLastLoadDataWithBaseURL().data);
        // The beacon's major is sent to getAdvertisement as the string "1".
        assertEquals("1", server.received("/v1/ssbp/getAdvertisement").get(0).get("major").getAsString());
    }

    @Test
    public void aBeaconWithoutAdsFailsTheBanner() {
        loadWithBeacon("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0", "100", "1");
        assertNull(loaded);
        // A beacon with no ads is reported to the mediation listener as NETWORK_INVALID_STATE.
        assertEquals(CDAdErrorCode.NETWORK_INVALID_STATE, failed);
    }
}
