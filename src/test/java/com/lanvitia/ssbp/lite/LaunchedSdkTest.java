/*
 * Base for tests that begin with an SDK launched as an app would launch it; the class is itself
 * the SDK listener and the scanner listener. launch() attaches both, calls applicationNewActive
 * and waits until a confirmed master check has been recorded, while the listener methods store
 * master checks, added offers and pushed campaign offers for subclasses to assert on. The helpers
 * build offers the way an app would and read the requests the test server received under the API
 * prefix.
 */
package com.lanvitia.ssbp.lite;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.SdkTestBase;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.db.TSsbpOffer;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFListener;
import com.lanvitia.ssbp.lite.listener.SSBPSdkIFScannerListener;

import java.util.ArrayList;
import java.util.List;

/** Tests that start from a launched SDK, with the app's listeners recording what they hear. */
abstract class LaunchedSdkTest extends SdkTestBase implements SSBPSdkIFListener, SSBPSdkIFScannerListener {
    /**
     * Added in front of each endpoint name passed to received.
     */
    static final String API = "/v1/ssbp/";
    static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
    /**
     * Every ssbpSdkIFCheckMaster result in arrival order, false ones included.
     */
    final List<Boolean> masterChecks = new ArrayList<>();
    final List<TSsbpOffer> offersAdded = new ArrayList<>();
    final List<SSBPOffer> campaignOffers = new ArrayList<>();

    /** App launch as an app does it; returns once the master is confirmed. */
    SSBPSdkIF launch() {
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        sdk.setListener(this);
        sdk.setScannerListener(this);
        sdk.applicationNewActive();
        // The wait ends at the first confirmed check, so later confirmations may still arrive
        // during a test.
        waitFor("master confirmed", () -> masterChecks.contains(true));
        return sdk;
    }

    /** An offer as an app builds one for addOffer (texts and links are JSON object text). */
    static TSsbpOffer offer(String id, String action, String beaconId, String minor, String start, String end) {
        TSsbpOffer o = new TSsbpOffer();
        o.offerId = id;
        o.offerName = id;
        o.offerAction = action;
        // The title is the offer id as JSON object text, and the links are an empty JSON object.
        o.offerTexts = "{\"title\":\"" + id + "\"}";
        o.offerLinks = "{}";
        o.beaconId = beaconId;
        o.uuid = UUID;
        o.major = "1";
        o.minor = minor;
        o.offerStartAt = start;
        o.offerEndAt = end;
        return o;
    }

    List<JsonObject> received(String endpoint) {
        return server.received(API + endpoint);
    }

    long confirmations() {
        // Counts only the confirmed checks, so a test can tell whether the master was confirmed
        // again.
        return masterChecks.stream().filter(b -> b).count();
    }

    public void ssbpSdkIFCheckMaster(boolean checkMaster) { masterChecks.add(checkMaster); }
    public void ssbpSdkIFAddOffer(TSsbpOffer offer) { offersAdded.add(offer); }
    public void ssbpSdkIFAddOfferNotification(TSsbpOffer offer, boolean n, boolean b, boolean w) { }
    public void ssbpScannerNeedPermissionRequest() { }
    public void ssbpScannerNeedRequestPermissionRationale() { }
    public void ssbpScannerDidPermissionGranted() { }
    public void ssbpScannerDidPermissionRejected() { }
    public void ssbpScannerDidNotBLE() { }
    public void ssbpScannerDidNotEnabled() { }
    public void ssbpScannerConfirmSettingGPS() { }
    public void ssbpScannerConfirmUserRecoverGPS(Integer code) { }
    public void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regions, List<TSsbpBeacon> staying) { }
    /**
     * Every pushed campaign's offers are added to one list in the order they arrive.
     */
    public void ssbpScannerPushCampaign(List<SSBPOffer> offers) { campaignOffers.addAll(offers); }
}
