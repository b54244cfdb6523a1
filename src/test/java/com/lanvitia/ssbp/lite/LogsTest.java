/*
 * Checks that beacon logs and app launch logs reach the server, driving the SDK only through its
 * lifecycle and scanner calls. Each test launches the SDK, feeds it region changes built by
 * regions(), triggers sending by going to the background or restarting, then polls the server's
 * received requests with waitFor. Tests that switch the default locale restore it to US in a
 * finally block, so a failing assertion cannot leak the locale into later tests.
 */
package com.lanvitia.ssbp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.model.SSBPBeaconColumn;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogsTest extends LaunchedSdkTest {

    /** Region changes as the scanner reports them to the SDK; each stores one beacon log. */
    private static List<SSBPRegionInfo> regions(int count) {
        // Every region has beacon id 1001 and Near proximity, so the stored logs differ only in
        // how many there are.
        List<SSBPRegionInfo> regions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            SSBPRegionInfo region = new SSBPRegionInfo();
            region.beaconId = "1001";
            region.proximity = SSBPBeaconColumn.Proximity.Near;
            regions.add(region);
        }
        return regions;
    }

    @Test
    public void beaconLogsGoOutInChunksOfAHundredAndAreThenDropped() {
        SSBPSdkIF sdk = launch();
        // 150 region changes store 150 logs under "ssbp_beacon_logs"; nothing is sent until a
        // lifecycle call below.
        sdk.ssbpScannerChangeBeacons(regions(150), null);
        sdk.applicationEnterBackground();
        // The stored queue emptying shows that every chunk was sent and then dropped, not just the
        // first.
        waitFor("logs sent", () -> SSBPUtility.storeArray(app, "ssbp_beacon_logs", List.class).isEmpty());
        List<JsonObject> sent = received("addBeaconLogs");
        // 150 logs split as 100 plus 50, so exactly two requests.
        assertEquals(2, sent.size());
        assertEquals(100, sent.get(0).getAsJsonArray("beacons").size());
        assertEquals(50, sent.get(1).getAsJsonArray("beacons").size());
        JsonObject log = sent.get(1).getAsJsonArray("beacons").get(0).getAsJsonObject();
        assertEquals("1001", log.get("beaconId").getAsString());
        // Near proximity is sent as the number 2.
        assertEquals(2, log.get("proximity").getAsInt());
        assertEquals(sdk.getDeviceId(), sent.get(0).get("deviceId").getAsString());
        // Only logs stored after the earlier send remain, so becoming active should send a third
        // request holding one log rather than resending the 150.
        sdk.ssbpScannerChangeBeacons(regions(1), null);
        sdk.applicationBecomeActive();
        waitFor("new log sent", () -> received("addBeaconLogs").size() == 3);
        assertEquals("only the new log goes out", 1, received("addBeaconLogs").get(2).getAsJsonArray("beacons").size());
    }

    @Test
    public void restartSendsALaunchLog() {
        SSBPSdkIF sdk = launch();
        sdk.applicationReStartActive(app);
        waitFor("launch log", () -> received("addAppLaunchLogs").size() == 1);
        JsonObject log = received("addAppLaunchLogs").get(0);
        assertEquals(sdk.getDeviceId(), log.get("deviceId").getAsString());
        // The launch timestamp has the form yyyy-MM-dd HH:mm:ss with no time zone or fraction.
        assertTrue(log.get("tapTimestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void logsCarryAsciiDigitsUnderAnArabicLocale() {
        SSBPSdkIF sdk = launch();
        // The locale is set after launch, so only the formatting of logs stored and sent during
        // the try block runs under Arabic.
        Locale.setDefault(new Locale("ar"));
        try {
            sdk.ssbpScannerChangeBeacons(regions(1), null);
            sdk.applicationEnterBackground();
            sdk.applicationReStartActive(app);
        } finally {
            Locale.setDefault(Locale.US);
        }
        waitFor("logs", () -> received("addAppLaunchLogs").size() == 1 && received("addBeaconLogs").size() == 1);
        // Nineteen ASCII characters, the same shape as the pattern in restartSendsALaunchLog.
        assertTrue(received("addAppLaunchLogs").get(0).get("tapTimestamp").getAsString().matches("[0-9: -]{19}"));
        // A region given no rssi is logged with rssi -1.
        assertEquals("-1", received("addBeaconLogs").get(0).getAsJsonArray("beacons").get(0).getAsJsonObject().get("rssi").getAsString());
    }
}
