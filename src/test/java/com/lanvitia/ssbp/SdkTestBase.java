/*
 * Base class for SDK tests under Robolectric. Before each test it starts the server once per JVM
 * and clears it, then nulls each listed class's own-typed static field so the next getInstance
 * builds anew. Helpers feed input at two levels. advertise hands an iBeacon result to every
 * callback registered with the shadow framework scanner. hitBeacon calls SSBPSdkIF directly with a
 * ready beacon. waitFor then pumps the main looper until the SDK's reaction shows.
 */
package com.lanvitia.ssbp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;

import com.lanvitia.ssbp.core.SSBPNetUtility;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ssbpserver.SSBPServer;

/**
 * Runs each test on a fresh SDK (its singletons dropped) against the server replacement on the
 * port that the test app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final int PORT = 18923;
    /**
     * This is static, so one server serves every test in the JVM. It is started lazily in setUpSdk
     * and never stopped here.
     */
    protected static SSBPServer server;
    protected Application app;

    /**
     * The loop below resets only a static, non-final field whose type is the class itself. An
     * instance kept under another type is left as it was.
     */
    private static final String[] SINGLETONS = {
            "com.lanvitia.ssbp.lite.SSBPSdkIF", "com.lanvitia.ssbp.lite.SSBPScannerManager",
            "com.lanvitia.ssbp.lite.SSBPManager", "com.lanvitia.ssbp.lite.push.SSBPNotification",
            "com.lanvitia.ssbp.lite.db.SsbpBeaconDbHelper", "com.lanvitia.ssbp.core.SSBPOfferIF",
            "com.lanvitia.ssbp.core.scan.SSBPLocation", "com.lanvitia.ssbp.core.scan.SSBPBeaconScan",
            "com.lanvitia.ssbp.core.scan.scanner.BluetoothLeScannerCompat",
            "com.lanvitia.ssbp.core.db.SsbpBeaconActionDbHelper", "com.lanvitia.ssbp.core.db.SsbpOfferDbHelper",
            "com.lanvitia.ssbp.core.SSBPNetUtility", "com.lanvitia.ssbp.core.ads.SSBPAdsManager",
            "com.valdanix.beacon.SSBCommunicator"};

    @Before
    public void setUpSdk() throws Exception {
        // Only the first test starts the server. Later tests reuse it.
        if (server == null) server = SSBPServer.start(PORT, Paths.get("stubs/server/ssbp-data.json"));
        server.clear();
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                    // This is needed because singleton fields are usually private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Cancels the requests still in flight: an answer that came after the test would otherwise run
     * in the next test's set-up, before Robolectric has its ActivityThread.
     */
    @After
    public void cancelRequests() {
        SSBPNetUtility.getInstance().cancelRequest();
    }

    protected static List<ScanCallback> scans() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The list is copied, so a callback that starts or stops a scan during send cannot change
        // the list being walked.
        return new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
    }

    /** One iBeacon advertisement (tx -59) to every framework scan; rssi -50 Immediate, -70 Far. */
    protected static void advertise(String uuid, int major, int minor, int rssi) {
        // The 16 zeros at index 9 to 24 are filled with the UUID below. Major and minor are
        // big-endian: major 258 gives 0x01, 0x02. The length byte 0x1A (26) covers index 4 to 29,
        // so the array ends with no padding.
        byte[] b = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, -59};
        String hex = uuid.replace("-", "");
        // Each pair of hex digits becomes one byte, so "12ab…" gives 0x12, 0xAB. The uuid needs 32
        // hex digits once the dashes are dropped, or substring throws.
        for (int i = 0; i < 16; i++) b[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // Each major/minor pair shows up as its own device. For example, major 1, minor 2 gives
        // 00:11:22:33:01:02.
        send(b, rssi, String.format("00:11:22:33:%02X:%02X", major, minor));
    }

    protected static void send(byte[] record, int rssi, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The record is parsed with the framework class, so callbacks receive a framework result
        // as they would on a device. The timestamp uses elapsed realtime in nanoseconds.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record),
                rssi, SystemClock.elapsedRealtimeNanos());
        // Callback type 1 means all matches.
        for (ScanCallback cb : scans()) cb.onScanResult(1, result);
    }

    /** The scanner's report of a hit beacon, as SSBPSdkIF receives it. */
    protected void hitBeacon(String uuid, String major, String minor) {
        // This skips the scan path entirely. No scan record or rssi is involved, only the three
        // identifiers.
        TSsbpBeacon beacon = new TSsbpBeacon();
        beacon.uuid = uuid;
        beacon.major = major;
        beacon.minor = minor;
        SSBPSdkIF.getInstance(app).ssbpScannerHitBeacon(beacon);
    }

    /** Runs the main looper, with the network threads' answers, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 15 s of wall-clock time. A condition that already holds after the first
        // idle returns without any sleep.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // This runs the tasks queued on the main looper, including answers the network threads
            // posted there.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                // The pause lets the network threads progress before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // With the flag set again, each later sleep throws at once, so polling continues
                // without a pause until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // This throws an AssertionError, so the test ends here.
        fail("timed out waiting for " + what);
    }
}
