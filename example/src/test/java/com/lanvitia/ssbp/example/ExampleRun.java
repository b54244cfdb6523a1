/*
 * Drives the example app end to end on the JVM. It starts a local SSBP server replacement, grants
 * location permission, and switches Bluetooth on. It then builds MainActivity and waits until the
 * SDK has registered a BLE scan. Fake advertisements go straight to every registered scan
 * callback, and the test waits until the server has recorded an offer-log request. The server is
 * stopped in a finally block, so it is shut down even when a wait fails.
 */
package com.lanvitia.ssbp.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ssbpserver.SSBPServer;

/**
 * Runs the example app under Robolectric, the Android host: the server replacement answers the
 * SDK, and this class plays the radio's part with a few iBeacon advertisements.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        SSBPServer server = SSBPServer.start(18923, Paths.get("stubs/server/ssbp-data.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

            ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
            // Advertisements are only delivered to registered callbacks, so any sent before the
            // SDK starts scanning would be lost.
            idleUntil(() -> !scans().isEmpty());

            System.out.println("[radio] beacons 1/1 close by and 1/2 farther away");
            // Three rounds, each sending both beacons and then advancing the main looper by one
            // second, give the SDK repeated sightings over time.
            for (int i = 0; i < 3; i++) {
                advertise("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 1, 1, -50);
                advertise("B9407F30-F5F8-466E-AFF9-25556B57FE6D", 1, 2, -70);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // The run counts as complete only when the SDK has posted at least one offer log to
            // the server.
            idleUntil(() -> !server.received("/v1/ssbp/addOfferLogs").isEmpty());

            // Pausing and destroying make MainActivity call applicationEnterBackground and
            // applicationTerminate.
            activity.pause().stop().destroy();
            System.out.println("[server] offer logs received: " + server.received("/v1/ssbp/addOfferLogs").size());
        } finally {
            server.stop();
        }
    }

    private static List<ScanCallback> scans() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The list is a copy, so a callback that starts or stops a scan during delivery does not
        // change the list being looped over.
        return new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks());
    }

    /** One iBeacon advertisement (tx power -59) to every running scan. */
    private static void advertise(String uuid, int major, int minor, int rssi) {
        // Major and minor are each written as two big-endian bytes, for example major 1 gives
        // 0x00, 0x01. The zero bytes are filled with the UUID below.
        byte[] b = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor, -59};
        String hex = uuid.replace("-", "");
        // The 32 hex digits of the UUID become 16 bytes at offsets 9 to 24, two digits per byte.
        for (int i = 0; i < 16; i++) b[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The last two address octets are major and minor in hex, so beacons 1/1 and 1/2 show up
        // as two different devices.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", major, minor)),
                ScanRecord.parseFromBytes(b), rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback cb : scans()) cb.onScanResult(1, result);
    }

    /** Runs the main looper, with the network's answers, until the condition holds or 15 s pass. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the queued main-looper work. The 20 ms sleep gives network threads
            // time to answer before the next pass, and the loop stops at the 15 s deadline.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("the example did not get that far");
    }
}
