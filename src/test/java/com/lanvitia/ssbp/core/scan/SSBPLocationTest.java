/*
 * Checks the location side of the SDK against Robolectric's LocationManager, Google API
 * availability and Geocoder shadows. Fixes are pushed through the shadow and the main looper is
 * idled so the SDK's listeners run, and simulated time is advanced to reach timeouts and the
 * geofence loitering delay. Listener calls are captured by dynamic proxies into one shared list
 * and compared in order. Geofence transitions are driven by hand, by running the geofence intent
 * service on the intent its PendingIntent started. Every test resets the availability code and
 * disposes the SSBPLocation singleton afterwards, so no state carries over.
 */
package com.lanvitia.ssbp.core.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonObject;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.lanvitia.ssbp.SdkTestBase;
import com.lanvitia.ssbp.core.listener.SSBPScannerListener;
import com.lanvitia.ssbp.lite.SSBPScannerManager;
import com.lanvitia.ssbp.lite.SSBPSdkIF;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFListener;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFScannerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SSBPLocationTest extends SdkTestBase {
    /**
     * Every proxy made by recorder appends to this list in call order, whichever listener type it
     * stands in for.
     */
    private final List<String> calls = new ArrayList<>();
    private LocationManager locationManager;

    @Before
    public void setUpLocation() {
        // Both location permissions are granted before each test, so the location code does not
        // stop at a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDownLocation() {
        // The result code is static and SSBPLocation is a singleton, so both are reset here or the
        // next test would start with this test's state.
        GoogleApiAvailability.setResultCodeForTest(ConnectionResult.SUCCESS);
        SSBPLocation.getInstance().Dispose();
    }

    /** A listener of the given type that records each call as "name[args]". */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The proxy implements every method of the interface and returns null from each, so only
        // the method name and its arguments are kept: ssbpScannerLocation(false) is recorded as
        // "ssbpScannerLocation[false]".
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    private void fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 5 is what the GPS log test expects to see sent as "5.0".
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Listener callbacks are posted to the main looper, so idling it delivers the fix before
        // the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long seconds) {
        // Advances Robolectric's clock and runs every main-looper task due within that many
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void gpsFixReachesTheSdk() {
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        sdk.scanStart();
        shadowOf(Looper.getMainLooper()).idle();
        fix(LocationManager.GPS_PROVIDER, 35.681, 139.767);
        assertEquals("35.681", sdk.getLatitude());
        assertEquals("139.767", sdk.getLongitude());
    }

    @Test
    public void noProviderAsksForTheSettingOnceThenFails() {
        // With GPS disabled, the first start asks the app to open the setting and the second gives
        // up with a false location result.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SSBPScannerManager manager = SSBPScannerManager.getInstance(app);
        manager.setListener(recorder(SSBPScannerListener.class));
        manager.startLocationService();
        manager.startLocationService();
        assertEquals(Arrays.asList("ssbpScannerConfirmSettingGPS", "ssbpScannerLocation[false]"), calls);
    }

    @Test
    public void playServicesMissingAsksTheUserToRecover() {
        // SERVICE_MISSING is result code 1, which is the value passed on to
        // ssbpScannerConfirmUserRecoverGPS.
        GoogleApiAvailability.setResultCodeForTest(ConnectionResult.SERVICE_MISSING);
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        sdk.setScannerListener(recorder(SSBPSdkIFScannerListener.class));
        sdk.scanStart();
        assertEquals(Arrays.asList("ssbpScannerConfirmUserRecoverGPS[1]"), calls);
    }

    @Test
    public void noFixInTimeLowersAccuracyThenFails() {
        SSBPScannerManager manager = SSBPScannerManager.getInstance(app);
        manager.setListener(recorder(SSBPScannerListener.class));
        manager.startLocationService();
        shadowOf(Looper.getMainLooper()).idle();
        // No listener call arrives in the first 15 seconds without a fix; only after 30 seconds in
        // total is a failed location reported.
        idleFor(15);
        assertEquals(Arrays.asList(), calls);
        idleFor(15);
        assertEquals(Arrays.asList("ssbpScannerLocation[false]"), calls);
    }

    @Test
    public void geofenceEnterDwellAndExitReachTheLocationListener() {
        SSBPLocation location = SSBPLocation.getInstance();
        location.setListener(recorder(SSBPLocation.SSBPLocationListener.class));
        location.checkLocationSetting(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        // A 100 m fence around 35.0, 139.0 that reports enter, exit and dwell, with dwell after 60
        // seconds inside.
        location.addGeofences(app, Arrays.asList(new Geofence.Builder().setRequestId("shop")
                .setCircularRegion(35.0, 139.0, 100f).setLoiteringDelay(60000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL).build()));
        shadowOf(Looper.getMainLooper()).idle();
        // 0.0001 degrees of latitude is about 11 m, so this fix lies inside the fence.
        fix(LocationManager.GPS_PROVIDER, 35.0001, 139.0);
        runGeofenceScan();
        // Sixty seconds matches the loitering delay, so the next run of the service reports the
        // dwell as enteredGeofences.
        idleFor(60);
        runGeofenceScan();
        // 0.01 degrees of latitude is about 1.1 km, well outside the 100 m radius, so this fix
        // produces the exit.
        fix(LocationManager.GPS_PROVIDER, 35.01, 139.0);
        runGeofenceScan();
        // Only the geofence callbacks are kept, so other location calls do not affect the order
        // checked below.
        calls.removeIf(call -> !call.contains("Geofences"));
        assertEquals(Arrays.asList("enterGeofences[[shop]]", "enteredGeofences[[shop]]", "exitGeofences[[shop]]"), calls);
        location.removeGeofences(app);
        shadowOf(Looper.getMainLooper()).idle();
        fix(LocationManager.GPS_PROVIDER, 35.0001, 139.0);
        // After removeGeofences, a fix inside the old fence no longer starts the geofence service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void gpsLogSendsTheLastFixOfABeaconScan() {
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        sdk.setListener(recorder(SSBPSdkIFListener.class));
        sdk.setDetectBeacon(true);
        sdk.applicationNewActive();
        // Logs need the device id, which is only known after the master check, so the test waits
        // for both.
        waitFor("the scan start and the device id", () -> calls.contains("ssbpSdkIFCheckMaster[true]") && !sdk.getDeviceId().isEmpty());
        fix(LocationManager.GPS_PROVIDER, 35.681, 139.767);
        waitFor("the fix", () -> "35.681".equals(sdk.getLatitude()));
        // An interval of 1 makes the SDK send a GPS log soon after; it is set back to 0 once the
        // test server has one.
        sdk.setGpsLogInterval(1);
        waitFor("a GPS log", () -> !server.received("/v1/ssbp/addGpsLogs").isEmpty());
        sdk.setGpsLogInterval(0);
        JsonObject log = server.received("/v1/ssbp/addGpsLogs").get(0);
        assertEquals(sdk.getDeviceId(), log.get("deviceId").getAsString());
        assertEquals("35.681", log.get("latitude").getAsString());
        assertEquals("139.767", log.get("longitude").getAsString());
        assertEquals("5.0", log.get("accuracy").getAsString());
    }

    /** Runs the geofence service on the intent the fence's PendingIntent started. */
    private void runGeofenceScan() {
        // Each call takes the next started-service intent off the shadow's queue, so every
        // transition must have started its own service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Calling onHandleIntent directly runs the service's work synchronously on this thread.
        Robolectric.buildIntentService(SSBPGeofenceScan.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    @Config(shadows = AddressGeocoder.class)
    public void geocodeJoinsTheAddressParts() {
        SSBPLocation location = SSBPLocation.getInstance();
        location.checkLocationSetting(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        fix(LocationManager.GPS_PROVIDER, 35.681, 139.767);
        // The geocoder shadow gives each part a trailing pipe except the last, so the expected
        // value is simply the parts placed one after another.
        location.getGeocode(app);
        assertEquals("Tokyo|Chiyoda|Marunouchi|1-9|1", location.loc);
    }

    /** Robolectric's own Geocoder shadow answers a new Geocoder with no address: this one gives one for any point. */
    @Implements(Geocoder.class)
    public static class AddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the SDK go ahead and ask it for addresses.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.JAPAN);
            address.setAdminArea("Tokyo|");
            address.setLocality("Chiyoda|");
            address.setSubLocality("Marunouchi|");
            address.setThoroughfare("1-9|");
            address.setSubThoroughfare("1");
            return Arrays.asList(address);
        }
    }
}
