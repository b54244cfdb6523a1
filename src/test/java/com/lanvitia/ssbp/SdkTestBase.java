package com.lanvitia.ssbp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import ssbpserver.SSBPServer;

/**
 * Runs each test on a fresh SDK (its singletons dropped) against the server replacement on the
 * port that the test app's settings name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    public static final int PORT = 18923;
    protected static SSBPServer server;
    protected Application app;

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
        if (server == null) server = SSBPServer.start(PORT, Paths.get("stubs/server/ssbp-data.json"));
        server.clear();
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, with the network threads' answers, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
