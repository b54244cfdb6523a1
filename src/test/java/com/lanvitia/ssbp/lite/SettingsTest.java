/*
 * Checks the settings the SDK reads without launching: app entries and beacon rows parsed from
 * bundled CSV files, and the push, background scan, detect and wait time switches persisted across
 * a rebuilt SDK instance.
 */
package com.lanvitia.ssbp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvitia.ssbp.SdkTestBase;
import com.lanvitia.ssbp.core.model.SSBPBeacon;
import com.lanvitia.ssbp.core.model.TSsbpApp;

import org.junit.Test;

import java.util.List;

public class SettingsTest extends SdkTestBase {

    @Test
    public void appInfosComeFromTheCsv() {
        // Read straight from the CSV; no server call is made.
        List<TSsbpApp> apps = SSBPSdkIF.getInstance(app).getAppInfos();
        assertEquals(2, apps.size());
        TSsbpApp first = apps.get(0);
        assertEquals("TestApp", first.appName);
        assertEquals("test-app-key", first.appKey);
        // The host points at the test server's local port.
        assertEquals("127.0.0.1:" + PORT, first.host);
        assertEquals("beacons.csv", first.csvBeacons);
        assertTrue(first.useBeaconLog);
        // An app without a beacon CSV gets an empty string, not null.
        assertEquals("", apps.get(1).csvBeacons);
    }

    @Test
    public void aBeaconRowWithAnEmptyProximityOrABadDateKeepsItsLaterColumns() {
        // Rows in beacons-gaps.csv have an empty proximity or an unparsable date; the columns
        // after those gaps must still be read.
        List<SSBPBeacon> beacons = new SSBPCsvIF().getBeaconCSV(app, "", "beacons-gaps.csv");
        SSBPBeacon gate = beacons.get(0), door = beacons.get(1);
        assertEquals("Gate 35.1 139.1 F2 7 8 2", gate.getBeaconName() + " " + gate.getLatitude() + " "
                + gate.getLongitude() + " " + gate.getFacilityId() + " " + gate.getRelativeX() + " "
                + gate.getRelativeY() + " " + gate.getFloorId());
        assertEquals("9 10 2", door.getRelativeX() + " " + door.getRelativeY() + " " + door.getFloorId());
    }

    @Test
    public void settingsSurviveANewSdkInstance() throws Exception {
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        // With nothing stored, push defaults to on.
        assertTrue("push is on when never set", sdk.getPush());
        sdk.setPush(false);
        sdk.setBackgroundScan(true);
        sdk.setDetectBeacon(true);
        sdk.setWaitTime(90);
        // setUpSdk rebuilds the SDK, so the values below can only come from persisted storage.
        setUpSdk();
        sdk = SSBPSdkIF.getInstance(app);
        assertFalse(sdk.getPush());
        assertTrue(sdk.getBackgroundScan());
        assertTrue(sdk.getDetectBeacon());
        assertEquals(90, sdk.getWaitTime());
        // Switching push back on must also persist across a rebuild.
        sdk.setPush(true);
        setUpSdk();
        assertTrue(SSBPSdkIF.getInstance(app).getPush());
    }
}
