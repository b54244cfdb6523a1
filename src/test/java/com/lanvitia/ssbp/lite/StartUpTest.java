/*
 * Covers the SDK's start-up with the server: device registration through updateDeviceInfo, the
 * master fetch (locales, system parameters, UUIDs and the beacon CSV), switching to another app,
 * reloading on becoming active, push token and IDFA registration, and re-registration when the
 * server has forgotten the device. launch() and confirmations() come from the base class; each
 * waitFor polls until the server has seen the expected requests. Requests made before any settings
 * are loaded, or to an unknown endpoint, must report an ERROR event instead of reaching the
 * server.
 */
package com.lanvitia.ssbp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.event.SSBPEvent;
import com.lanvitia.ssbp.core.event.SSBPEventType;
import com.lanvitia.ssbp.lite.db.SsbpBeaconDbHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StartUpTest extends LaunchedSdkTest {

    @Test
    public void appLaunchRegistersTheDeviceAndFetchesTheMaster() {
        SSBPSdkIF sdk = launch();
        JsonObject reg = received("updateDeviceInfo").get(0);
        assertEquals("test-app-key", reg.get("appKey").getAsString());
        // A first launch registers with an empty device id; the id comes back from the server.
        assertEquals("", reg.get("deviceId").getAsString());
        // Platform 2 is what this SDK sends for itself.
        assertEquals(2, reg.get("platform").getAsInt());
        assertFalse(sdk.getDeviceId().isEmpty());
        assertEquals("TestApp", sdk.getAppName());
        assertEquals("en", sdk.getLocaleId());
        assertEquals(1, received("getLocales").size());
        assertEquals(1, received("getSysParams").size());
        assertEquals(1, received("getUuids").size());
        // Three rows come from beacons.csv, loaded during the master fetch.
        assertEquals(3, SsbpBeaconDbHelper.getInstance(app).getAll().size());
    }

    @Test
    public void switchingAppClearsOffersAndRegistersWithTheOtherApp() {
        SSBPSdkIF sdk = launch();
        String firstDevice = sdk.getDeviceId();
        sdk.addOffer(offer("o-1", "coupon", "1001", "1", "2020-01-01 00:00:00", "2099-12-31 23:59:59"));
        assertEquals(1, offersAdded.size());
        // Clears the received requests so the assertions below see only the second registration.
        server.clear();
        sdk.setMaster("SecondApp");
        // Each master confirmation bumps the count; two means setMaster finished a full fetch.
        waitFor("master confirmed again", () -> confirmations() == 2);
        // Switching app drops the previous app's offers.
        assertNull(sdk.getInnerOffer("o-1"));
        assertEquals("SecondApp", sdk.getAppName());
        JsonObject reg = received("updateDeviceInfo").get(0);
        assertEquals("second-app-key", reg.get("appKey").getAsString());
        // The new app registers as a fresh device, with an empty id.
        assertEquals("", reg.get("deviceId").getAsString());
        assertNotEquals(firstDevice, sdk.getDeviceId());
        assertTrue("SecondApp has no beacon CSV", SsbpBeaconDbHelper.getInstance(app).getAll().isEmpty());
    }

    @Test
    public void becomingActiveReloadsTheBeaconCsvOnlyWhenTheLocaleChanged() {
        SSBPSdkIF sdk = launch();
        // Emptying the table shows whether the next activation reloads the CSV.
        SSBPScannerManager.getInstance(app).clearAllBeacon();
        server.clear();
        sdk.applicationBecomeActive();
        waitFor("master confirmed again", () -> confirmations() == 2);
        // An already known device sends its stored id when becoming active.
        assertEquals(sdk.getDeviceId(), received("updateDeviceInfo").get(0).get("deviceId").getAsString());
        // The locale is unchanged, so the CSV is not reloaded and the table stays empty.
        assertTrue(SsbpBeaconDbHelper.getInstance(app).getAll().isEmpty());
        // Switching to Japanese changes the locale id, which forces the CSV reload.
        Locale.setDefault(Locale.JAPAN);
        try {
            sdk.applicationBecomeActive();
            waitFor("master confirmed again", () -> confirmations() == 3);
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals("ja", sdk.getLocaleId());
        // The CSV reload brings back all three rows.
        assertEquals(3, SsbpBeaconDbHelper.getInstance(app).getAll().size());
    }

    @Test
    public void aBeaconTableHeldAcrossADropReadsEmpty() {
        launch();
        // The helper is fetched before the table is dropped; reads through it must return an empty
        // list, not fail.
        SsbpBeaconDbHelper beacons = SsbpBeaconDbHelper.getInstance(app);
        SSBPScannerManager.getInstance(app).clearAllBeacon();
        assertTrue(beacons.getAll().isEmpty());
    }

    @Test
    public void nearestBeaconsAreFoundUnderArabicDigits() {
        launch();
        Locale.setDefault(new Locale("ar"));
        try {
            // Latitude and longitude are passed as strings; under Arabic the nearest-beacon query
            // must still find 1002.
            assertEquals("1002", SsbpBeaconDbHelper.getInstance(app).getNearLocationList(1, "35.6813", "139.7672").get(0).beaconId);
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void pushTokenAndIdfaReachTheServer() {
        SSBPSdkIF sdk = launch();
        sdk.registerPushNotification("token-1");
        // The server stores the token against the device id.
        waitFor("token registered", () -> "token-1".equals(server.deviceToken(sdk.getDeviceId())));
        // Registering a token first looks the device up with getDeviceInfo.
        assertEquals(sdk.getDeviceId(), received("getDeviceInfo").get(0).get("deviceId").getAsString());
        sdk.setIdfa("idfa-1");
        waitFor("idfa sent", () -> received("updateDeviceInfo").stream()
                .anyMatch(r -> r.has("idfa") && r.get("idfa").getAsString().equals("idfa-1")));
        // An empty token switches push off.
        sdk.registerPushNotification("");
        assertFalse(sdk.getPush());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowRegistersAgain() throws Exception {
        launch();
        // Stores a device id the server has never issued, then rebuilds the SDK so it is picked
        // up.
        SSBPUtility.storeString(app, "forgotten-device", "DeviceID");
        setUpSdk();
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        sdk.applicationNewActive();
        sdk.registerPushNotification("token-2");
        SSBPManager manager = SSBPManager.getInstance(app);
        waitFor("registered again", () -> "token-2".equals(server.deviceToken(manager.getDeviceId())));
        // The unknown id is tried first with getDeviceInfo.
        assertEquals("forgotten-device", received("getDeviceInfo").get(0).get("deviceId").getAsString());
        // Then the device registers afresh with an empty id.
        assertEquals("", received("updateDeviceInfo").get(0).get("deviceId").getAsString());
        // The new id replaces the forgotten one in storage.
        assertEquals(manager.getDeviceId(), SSBPUtility.storeString(app, "DeviceID"));
    }

    @Test
    public void requestsWithoutSettingsReportAnError() {
        List<SSBPEvent> events = new ArrayList<>();
        SSBPManager manager = SSBPManager.getInstance(app);
        // No launch has run, so no settings are loaded and every call must fail at once.
        manager.getSysParams(events::add);
        manager.updateDeviceInfo(events::add);
        manager.getPushCampaign("push-1", events::add);
        // Each of the three calls reports synchronously, so no waitFor is needed.
        assertEquals(3, events.size());
        for (SSBPEvent e : events) assertEquals(SSBPEventType.ERROR, e.getType());
        assertTrue(received("getSysParams").isEmpty());
    }

    @Test
    public void aFailedDeviceInfoRequestReportsAnError() {
        launch();
        List<SSBPEvent> events = new ArrayList<>();
        // Points the device info endpoint at a path the server does not serve.
        SSBPUtility.storeString(app, "/v1/ssbp/noSuchCall", "EndpointDeviceInfo");
        SSBPManager.getInstance(app).getDeviceInfo(events::add);
        waitFor("device info answer", () -> !events.isEmpty());
        assertEquals(SSBPEventType.ERROR, events.get(0).getType());
    }
}
