/*
 * Runs a detected beacon through the whole path: with location permissions and Bluetooth enabled,
 * the SDK scans, an advertised beacon matches, and the ads manager requests one ad for each
 * enabled type, handing every answer to the app's ads listener and starting the popup's
 * interstitial.
 */
package com.lanvitia.ssbp.lite.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.core.ads.SSBPAdsManager;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BeaconAdsTest extends AdsTestBase {

    @Test
    public void aBeaconHitLoadsItsEnabledAdsForTheAppsListener() {
        // Scanning needs location permission and an enabled adapter; without them no scan would
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        List<String> got = new ArrayList<>();
        // Each answer arrives as type, head and body; image and popup ads have no head.
        sdk.setAdsListener((type, head, body) -> got.add(type + ": " + head + " / " + body));
        sdk.setDetectBeacon(true);
        Activity activity = launch();
        // The sizes set here decide what each request asks for.
        new SSBPAdsBanner(activity).initAds(SSBPAdsBanner.AdsSize.SMALL, SSBPAdsBanner.AdsType.BANNER);
        new SSBPAdsPopup(activity).initAds(SSBPAdsPopup.AdsSize.SMALL);
        SSBPAdsManager ads = SSBPAdsManager.getInstance(activity);
        ads.setAdsBannerEnable(true);
        ads.setAdsTextEnable(true);
        ads.setAdsPopupEnable(true);
        waitFor("scan", () -> !scans().isEmpty());

        advertise("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 1, 1, -50);
        // Advances the main looper so the scanner's delayed work processes the advertisement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("ads", () -> got.size() == 3);

        assertEquals(Set.of("text: Sale today / All shoes half price",
                "banner: null / <center><a href=\"https://shop.example.com/banner\"> <img src=\"https://img.example.com/banner.png\"/></a></center>",
                "popup: null / <div>popup</div>"), Set.copyOf(got));
        Set<String> asked = new TreeSet<>();
        for (JsonObject o : server.received("/v1/ssbp/getAdvertisement"))
            asked.add(o.get("major").getAsString() + "-" + o.get("minor").getAsString() + " " + o.get("adType").getAsString() + " " + o.get("size").getAsString());
        // Major 1, minor 1 from the advertisement; SMALL gives 320x50 for banner and text and
        // 320x100 for popup.
        assertEquals(Set.of("1-1 banner 320x50", "1-1 popup 320x100", "1-1 text 320x50"), asked);
        assertEquals(SSBPAdsInterstitial.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
