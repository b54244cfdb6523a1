/*
 * Ties the SSBP SDK to this activity's lifecycle and prints whatever the SDK reports. onCreate
 * fetches the SDK instance, registers this activity as both its general listener and its scanner
 * listener, turns beacon detection on, then starts the SDK. Later lifecycle steps each forward to
 * the same instance: resume to become-active, pause to enter-background, destroy to terminate.
 * Offer and beacon callbacks print one line per item, and some permission and GPS callbacks do
 * nothing.
 */
package com.lanvitia.ssbp.example;

import android.app.Activity;
import android.os.Bundle;

import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.db.TSsbpOffer;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;
import com.lanvitia.ssbp.lite.SSBPSdkIF;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFListener;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFScannerListener;

import java.util.List;

/**
 * The host app's part: lifecycle calls to the SDK and listeners that print what they receive.
 */
public class MainActivity extends Activity implements SSBPSdkIFListener, SSBPSdkIFScannerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(this);
        // Listeners and beacon detection are set before the start calls below, so they are already
        // in place for whatever those calls report.
        sdk.setListener(this);
        sdk.setScannerListener(this);
        sdk.setDetectBeacon(true);
        // The saved state is handed on, so the SDK gets null on a first start and the saved bundle
        // on a re-creation.
        sdk.applicationStartActive(this, savedInstanceState);
        sdk.applicationNewActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SSBPSdkIF.getInstance(this).applicationBecomeActive();
    }

    @Override
    protected void onPause() {
        // The SDK is told before super.onPause, the reverse of onResume where super runs first.
        SSBPSdkIF.getInstance(this).applicationEnterBackground();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SSBPSdkIF.getInstance(this).applicationTerminate();
        super.onDestroy();
    }

    /**
     * The "[example]" prefix tells these lines apart from the "[radio]" and "[server]" lines that
     * ExampleRun prints.
     */
    private static void print(String text) {
        System.out.println("[example] " + text);
    }

    @Override
    public void ssbpSdkIFCheckMaster(boolean checkMaster) {
        print("master check: " + checkMaster);
    }

    @Override
    public void ssbpSdkIFAddOffer(TSsbpOffer offer) {
        print("offer: " + offer.offerId + " " + offer.offerName + " (" + offer.offerAction + ")");
    }

    @Override
    public void ssbpSdkIFAddOfferNotification(TSsbpOffer offer, boolean isNotification, boolean isBadge, boolean isWebView) {
        print("offer notification: " + offer.offerId + " " + offer.offerName);
    }

    @Override
    public void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regionList, List<TSsbpBeacon> staying) {
        // staying may arrive null, and then nothing is printed.
        if (staying == null) return;
        for (TSsbpBeacon beacon : staying) {
            print("beacon: major " + beacon.major + " minor " + beacon.minor + " rssi " + beacon.rssi + " proximity " + beacon.proximity);
        }
    }

    @Override
    public void ssbpScannerPushCampaign(List<SSBPOffer> ssbpOfferList) {
        for (SSBPOffer offer : ssbpOfferList) print("push campaign offer: " + offer.getOfferId());
    }

    @Override
    public void ssbpScannerNeedPermissionRequest() {
        print("location permission needed");
    }

    /**
     * Left empty, as are the other empty handlers below; ExampleRun grants the location permission
     * before the activity starts.
     */
    @Override
    public void ssbpScannerNeedRequestPermissionRationale() {
    }

    @Override
    public void ssbpScannerDidPermissionGranted() {
    }

    @Override
    public void ssbpScannerDidPermissionRejected() {
    }

    @Override
    public void ssbpScannerDidNotBLE() {
        print("no Bluetooth LE");
    }

    @Override
    public void ssbpScannerDidNotEnabled() {
        print("Bluetooth is off");
    }

    @Override
    public void ssbpScannerConfirmSettingGPS() {
    }

    @Override
    public void ssbpScannerConfirmUserRecoverGPS(Integer code) {
    }
}
