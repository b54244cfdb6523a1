/*
 * Feeds iBeacon advertisements through Robolectric's Bluetooth shadow and follows them through the
 * SDK: ranging, the beacon and offer logs sent to the test server, region exit, background
 * scanning in SSBPService, boot start, adapter and permission changes, and the scanner compat's
 * batching. Each test builds the SDK with sdk(), which attaches listeners that record events as
 * short strings, and most go through launch() so the master check has finished and a scan is
 * registered first. Advertisements are posted with advertise or send, and batch() advances the
 * main looper one second so the scanner delivers them. Assertions compare the recorded event
 * lists, the ranged beacons and the requests the test server received.
 */
package com.lanvitia.ssbp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.bluetooth.le.ScanRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.SdkTestBase;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.db.TSsbpOffer;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;
import com.lanvitia.ssbp.core.scan.SSBPBeaconScan;
import com.lanvitia.ssbp.core.scan.scanner.BluetoothLeScannerCompat;
import com.lanvitia.ssbp.core.scan.scanner.ScanCallback;
import com.lanvitia.ssbp.core.scan.scanner.ScanResult;
import com.lanvitia.ssbp.core.scan.scanner.ScanSettings;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFListener;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFScannerListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** iBeacon advertisements fed through Robolectric's Bluetooth shadow. */
public class BeaconScanTest extends SdkTestBase {
    /**
     * The beacon UUID used for hits; the boot test stores it as the master UUID list.
     */
    private static final String UUID_A = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    private final List<String> events = new ArrayList<>();
    /**
     * Gets the same ranging results as events, but through setBeaconDetectListener instead of the
     * scanner listener.
     */
    private final List<String> detectEvents = new ArrayList<>();
    /**
     * The staying list from the most recent non-null ssbpScannerChangeBeacons call.
     */
    private List<TSsbpBeacon> ranged;
    private SSBPSdkIF sdk;

    /** The app's listeners, recording what they hear. */
    private SSBPSdkIF sdk() {
        sdk = SSBPSdkIF.getInstance(app);
        sdk.setListener(new SSBPSdkIFListener() {
            public void ssbpSdkIFCheckMaster(boolean checkMaster) { events.add("master " + checkMaster); }
            public void ssbpSdkIFAddOffer(TSsbpOffer offer) { events.add("offer " + offer.offerId); }
            public void ssbpSdkIFAddOfferNotification(TSsbpOffer offer, boolean n, boolean b, boolean w) {
                events.add("notification " + offer.offerId);
            }
        });
        sdk.setScannerListener(new SSBPSdkIFScannerListener() {
            public void ssbpScannerNeedPermissionRequest() { events.add("needPermission"); }
            public void ssbpScannerNeedRequestPermissionRationale() { events.add("rationale"); }
            public void ssbpScannerDidPermissionGranted() { events.add("granted"); }
            public void ssbpScannerDidPermissionRejected() { events.add("rejected"); }
            public void ssbpScannerDidNotBLE() { events.add("noBLE"); }
            public void ssbpScannerDidNotEnabled() { events.add("notEnabled"); }
            public void ssbpScannerConfirmSettingGPS() { }
            public void ssbpScannerConfirmUserRecoverGPS(Integer code) { }
            public void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regions, List<TSsbpBeacon> staying) {
                // A null staying list stands for the beacons being cleared, not an empty range.
                events.add(staying == null ? "cleared" : "ranged " + staying.size());
                if (staying != null) ranged = staying;
            }
            public void ssbpScannerPushCampaign(List<SSBPOffer> offers) { }
        });
        sdk.setBeaconDetectListener((regions, staying) -> detectEvents.add(staying == null ? "cleared" : "ranged " + staying.size()));
        return sdk;
    }

    /** App launch with beacon detection on: the master comes from the server, then the scan starts. */
    private void launch() {
        // The coarse location permission and an enabled adapter are set first, so the scan start
        // passes the permission and Bluetooth checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sdk().setDetectBeacon(true);
        sdk.applicationNewActive();
        // The test returns only once a framework scan callback is registered, since advertisements
        // sent earlier would reach no one.
        waitFor("the scan to start", () -> !scans().isEmpty());
    }

    /** Lets the scanner deliver its one-second batch. */
    private static void batch() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void bluetoothState(int state) {
        // Only the broadcast is sent; the adapter's enabled flag must be set separately by the
        // caller.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void inBackground() {
        // Importance SERVICE instead of FOREGROUND makes the app's only process appear to be in
        // the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void foregroundScanRangesBeaconsLogsThemAndExits() {
        launch();
        // The master is reported unconfirmed first and then confirmed once the server has
        // answered.
        assertEquals("[master false, master true]", events.toString());

        // Two beacons of one region at different signal strengths, so the ranged list holds two
        // entries with different proximity values.
        advertise(UUID_A, 1, 1, -50);
        advertise(UUID_A, 1, 2, -70);
        batch();
        assertTrue(events.contains("ranged 2"));
        assertTrue(detectEvents.contains("ranged 2"));
        assertEquals("1", ranged.get(0).minor);
        assertEquals(1, (int) ranged.get(0).proximity);
        assertEquals("2", ranged.get(1).minor);
        // -50 dBm gives proximity 1 and -70 dBm gives proximity 3, so each beacon's proximity
        // follows its own signal.
        assertEquals("each beacon at its own distance", 3, (int) ranged.get(1).proximity);
        assertEquals(-70, (int) ranged.get(1).rssi);
        assertEquals("1", sdk.getBeaconDetected().minor);

        // Going to the background sends the beacon log, with the UUID in lower case.
        sdk.applicationEnterBackground();
        waitFor("beacon logs", () -> !server.received("/v1/ssbp/addBeaconLogs").isEmpty());
        JsonObject log = server.received("/v1/ssbp/addBeaconLogs").get(0).getAsJsonArray("beacons").get(0).getAsJsonObject();
        assertEquals(UUID_A.toLowerCase(), log.get("uuid").getAsString());

        // 30 s without an advertisement: the region is left
        SSBPBeaconScan.getInstance().getRegionInfos().get(0).activeDate = new Date(System.currentTimeMillis() - 30000);
        batch();
        assertTrue(SSBPBeaconScan.getInstance().getRegionInfos().isEmpty());
        assertEquals(SSBPBeaconScan.SSBPBeaconScanType.Monitoring, SSBPBeaconScan.getInstance().getScanType());

        // Stopping reports cleared to both listeners and unregisters every framework scan.
        sdk.scanStop();
        assertTrue(events.contains("cleared"));
        assertTrue(detectEvents.contains("cleared"));
        assertTrue(scans().isEmpty());
    }

    @Test
    public void hitBeaconFetchesItsOffersOncePerWaitTime() {
        launch();
        advertise(UUID_A, 1, 1, -50);
        batch();
        // One hit fetches both offers of the beacon, and each is passed on through
        // ssbpSdkIFAddOffer.
        waitFor("the offers", () -> events.contains("offer o-102"));
        assertTrue(events.contains("offer o-101"));
        JsonObject asked = server.received("/v1/ssbp/getBeaconOffers").get(0);
        assertEquals("1", asked.get("minor").getAsString());
        // Two offer logs are sent, and the first one records o-101 with type 1.
        waitFor("the offer get log", () -> server.received("/v1/ssbp/addOfferLogs").size() == 2);
        JsonObject log = server.received("/v1/ssbp/addOfferLogs").get(0).getAsJsonArray("offers").get(0).getAsJsonObject();
        assertEquals(1, log.get("type").getAsInt());
        assertEquals("o-101", log.get("offerId").getAsString());

        // A second sighting within the wait time does not fetch the offers again.
        advertise(UUID_A, 1, 1, -50);
        batch();
        assertEquals("no hit within the wait time", 1, server.received("/v1/ssbp/getBeaconOffers").size());

        // With the offers cleared and the app in the background, a hit on the same beacon is
        // reported as a notification instead of through ssbpSdkIFAddOffer.
        sdk.clearAllOffer();
        inBackground();
        advertise(UUID_A, 1, 1, -50);
        batch();
        waitFor("the background offers", () -> events.contains("notification o-101"));
    }

    @Test
    public void backgroundScanRunsInTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sdk().setDetectBeacon(true);
        // With background scanning on, the launch starts SSBPService and registers no scan of its
        // own.
        sdk.setBackgroundScan(true);
        sdk.applicationNewActive();
        waitFor("the service start", () -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SSBPService.class.getName(), start.getComponent().getClassName());
        assertTrue("no scan outside the service", scans().isEmpty());

        // The service is created and started by hand with the launch intent; its scan then ranges
        // the beacon.
        ServiceController<SSBPService> service = Robolectric.buildService(SSBPService.class, start).create().startCommand(0, 1);
        advertise(UUID_A, 1, 1, -50);
        batch();
        assertTrue(events.contains("ranged 1"));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SSBPService.class);
        // The shadow must list the service as running, or scanStop would not issue the stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        sdk.scanStop();
        assertEquals(SSBPService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The framework scan only goes away once the service itself is destroyed.
        service.destroy();
        assertTrue(scans().isEmpty());
    }

    @Test
    public void bootStartsTheScan() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // left by an earlier run: beacon detection on and the UUID list of the master
        SSBPSdkIF.getInstance(app).setDetectBeacon(true);
        SSBPUtility.storeArray(app, Collections.singletonList(UUID_A), "ssbp_uuid_list");

        // The boot broadcast is limited to the app's package; idling the looper lets the receiver
        // start a scan from the stored state.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scans().isEmpty());
        advertise(UUID_A, 1, 2, -59);
        batch();
        assertEquals("2", SSBPSdkIF.getInstance(app).getBeaconDetected().minor);
    }

    @Test
    public void noAdapterThenAdapterOffThenTurningOffAndOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With no Bluetooth support the start reports noBLE; once support exists but the adapter
        // is still off, it reports notEnabled.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        sdk().setDetectBeacon(true);
        sdk.scanStart();
        assertEquals("[noBLE]", events.toString());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        sdk.scanStart();
        assertEquals("[noBLE, notEnabled]", events.toString());

        launch();
        // Turning the adapter off ends the scan, so the scan type goes back to Non.
        bluetoothState(BluetoothAdapter.STATE_TURNING_OFF);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        bluetoothState(BluetoothAdapter.STATE_OFF);
        assertEquals(SSBPBeaconScan.SSBPBeaconScanType.Non, SSBPBeaconScan.getInstance().getScanType());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bluetoothState(BluetoothAdapter.STATE_TURNING_ON);
        bluetoothState(BluetoothAdapter.STATE_ON);
        // Turning the adapter back on starts exactly one scan, not a second one next to the old.
        assertEquals("the restart replaces the old scan", 1, scans().size());
        advertise(UUID_A, 1, 1, -50);
        batch();
        assertTrue(events.contains("ranged 1"));
    }

    @Test
    public void permissionIsAskedForAndItsResultReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk().setDetectBeacon(true);
        sdk.scanStart();
        // With true, the SDK only reports the need and the rationale and asks the activity for
        // nothing.
        sdk.requestPermission(activity, true);
        assertEquals("[needPermission, rationale]", events.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // With false, the activity is asked for the coarse location permission, and its request
        // code is kept for the results below.
        sdk.requestPermission(activity, false);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] asked = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Granted and denied results with the same code are reported, while a result with another
        // request code gives no event.
        sdk.onRequestPermissionsResult(activity, code, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        sdk.onRequestPermissionsResult(activity, code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        sdk.onRequestPermissionsResult(activity, code + 1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[needPermission, rationale, granted, rejected]", events.toString());
    }

    // Rules the hits rest on: only iBeacon records count, and a UUID outside the master is no hit
    @Test
    public void onlyBeaconsOfTheMasterUuidsAreHits() {
        launch();
        // The wait time is set to 0 for this test.
        sdk.setWaitTime(0);
        // A beacon with a UUID outside the master, plus a raw advertisement from another address.
        advertise("11111111-2222-3333-4444-555555555555", 7, 7, -50);
        send(new byte[]{0x02, 0x01, 0x06, 0x05, (byte) 0xFF, 0x59, 0x00, 0x02, 0x15}, -50, "00:11:22:33:44:55");
        batch();
        // Only one beacon is ranged, named "Excluded beacon", and the raw advertisement adds
        // nothing.
        assertEquals(1, ranged.size());
        assertEquals("Excluded beacon", ranged.get(0).beaconName);

        advertise(UUID_A, 1, 1, -50);
        batch();
        waitFor("the offers", () -> events.contains("offer o-101"));
        // Only the master's beacon leads to an offer request, and that request carries its minor
        // 1.
        assertEquals(1, server.received("/v1/ssbp/getBeaconOffers").size());
        assertEquals("1", server.received("/v1/ssbp/getBeaconOffers").get(0).get("minor").getAsString());
    }

    // The scanner compat's batches and a start that fails
    @Test
    public void batchesPassAnEmptyFilterListAndStayWithTheClient() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        List<List<ScanResult>> kept = new ArrayList<>();
        // An empty filter list is accepted, and results are to be reported in one-second batches.
        BluetoothLeScannerCompat.getScanner().startScan(new ArrayList<>(),
                new ScanSettings.Builder().setReportDelay(1000).build(), new ScanCallback() {
                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {
                        kept.add(results);
                    }
                });
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(new byte[]{0x02, 0x01, 0x06}), -60, SystemClock.elapsedRealtimeNanos());
        // A framework batch is handed straight to every registered scan callback, bypassing the
        // shadow.
        for (android.bluetooth.le.ScanCallback cb : scans()) cb.onBatchScanResults(Collections.singletonList(result));
        advertise(UUID_A, 1, 1, -50);
        batch();
        // The client gets two batches: first the one handed over by the framework, then the
        // scanner's own after its one-second flush.
        assertEquals(2, kept.size());
        assertEquals("the framework's batch", 1, kept.get(0).size());
        assertEquals("the scanner's own batch, after its flush", 1, kept.get(1).size());
    }

    @Test
    public void aScanThatFailedToStartStartsLater() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Bluetooth on, but no LE scanner while airplane mode is on: the start throws
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        SSBPBeaconScan scan = SSBPBeaconScan.getInstance();
        scan.registerBeaconStateCheck(app);
        scan.setUUIDs(Collections.singletonList(UUID_A));
        scan.startBeaconScan();
        // The failed start leaves the scan type at Non and does not stop the scan from being
        // started again.
        assertEquals(SSBPBeaconScan.SSBPBeaconScanType.Non, scan.getScanType());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        scan.startBeaconScan();
        // With airplane mode off, the same instance starts and registers one scan.
        assertEquals(1, scans().size());
    }
}
