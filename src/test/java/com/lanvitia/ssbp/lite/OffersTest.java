/*
 * Exercises the SDK's offer store: adding offers, looking them up by beacon id or by UUID with
 * major and minor, using them, and removing them by app end, action type, id or all at once.
 * Adding an offer sends a get log (type 1) and using one sends a use log (type 2), both through
 * the server's addOfferLogs call, so tests poll that call with waitFor. Offer status is derived
 * from the offer's period and use. A push campaign fetched through the scanner manager reaches the
 * campaignOffers listener list.
 */
package com.lanvitia.ssbp.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.db.SsbpBeaconActionDbHelper;
import com.lanvitia.ssbp.core.db.TSsbpBeaconAction;
import com.lanvitia.ssbp.core.db.TSsbpOffer;
import com.lanvitia.ssbp.core.model.SSBPOffer;

import org.junit.Test;

import java.util.List;

public class OffersTest extends LaunchedSdkTest {
    /**
     * All addOfferLogs requests so far; each holds an "offers" array that may mix log types.
     */
    private List<JsonObject> offerLogs() {
        return received("addOfferLogs");
    }

    /** The first offer log of type 2 (use) the server got; get logs not yet answered may ride along. */
    private JsonObject useLog() {
        // Logs are searched across every request, since a use log may share a request with get
        // logs.
        for (JsonObject req : offerLogs())
            for (JsonElement log : req.getAsJsonArray("offers"))
                if (log.getAsJsonObject().get("type").getAsInt() == 2) return log.getAsJsonObject();
        return null;
    }

    @Test
    public void offersAreKeptUsedWithALogAndRemoved() {
        SSBPSdkIF sdk = launch();
        // Arguments are offer id, action type, beacon id, minor, and start and end of the period.
        sdk.addOffer(offer("o-1", "coupon", "1001", "1", "2020-01-01 00:00:00", "2099-12-31 23:59:59"));
        sdk.addOffer(offer("o-2", "navi", "1002", "2", "2020-01-01 00:00:00", "2099-12-31 23:59:59"));
        sdk.addOffer(offer("o-3", "info", "1002", "2", "2020-01-01 00:00:00", "2099-12-31 23:59:59"));
        // offersAdded is the listener list; each addOffer call fires it once, even for the same
        // beacon.
        assertEquals(3, offersAdded.size());
        waitFor("get log sent", () -> !offerLogs().isEmpty());
        JsonObject get = offerLogs().get(0).getAsJsonArray("offers").get(0).getAsJsonObject();
        // Type 1 marks a get log, the log sent when an offer is added.
        assertEquals(1, get.get("type").getAsInt());
        assertEquals("o-1", get.get("offerId").getAsString());
        assertEquals(sdk.getDeviceId(), offerLogs().get(0).get("deviceId").getAsString());

        assertEquals("o-1", sdk.getInnerBeaconOffers("1001").get(0).offerId);
        // o-2 and o-3 share minor 2, so the UUID and major/minor lookup finds both.
        assertEquals(2, sdk.getInnerBeaconOffers(UUID, "1", "2").size());
        assertTrue(sdk.useOffer("o-1"));
        // Status 1 is set on use, overriding the period-based status checked in
        // anOfferOutsideItsPeriodIsMarkedSo.
        assertEquals(1, (int) sdk.getInnerOffer("o-1").status);
        waitFor("use log sent", () -> useLog() != null);
        assertEquals("o-1", useLog().get("offerId").getAsString());
        // The use log's timestamp is the same string stored in the offer's used field.
        assertEquals(sdk.getInnerOffer("o-1").used, useLog().get("useTimestamp").getAsString());

        sdk.applicationTerminate();
        // Termination removes navi offers only; the info offer o-3 stays.
        assertNull("navi offers end with the app", sdk.getInnerOffer("o-2"));
        assertNotNull(sdk.getInnerOffer("o-3"));
        // Clearing by action type "info" removes o-3.
        sdk.clearActionOffer("info");
        assertNull(sdk.getInnerOffer("o-3"));
        sdk.removeOffer("o-1");
        assertNull(sdk.getInnerOffer("o-1"));
        sdk.addOffer(offer("o-4", "coupon", "1001", "1", "2020-01-01 00:00:00", "2099-12-31 23:59:59"));
        sdk.clearAllOffer();
        assertNull(sdk.getInnerOffer("o-4"));
    }

    @Test
    public void rowsWithEmptyTextFieldsAreStored() {
        // Only offerId is set; every other text field stays null, and the row must still be
        // stored.
        TSsbpOffer bare = new TSsbpOffer();
        bare.offerId = "o-bare";
        bare.geofenceId = null;
        SSBPSdkIF.getInstance(app).addOffer(bare);
        assertNotNull(SSBPSdkIF.getInstance(app).getInnerOffer("o-bare"));
        TSsbpBeaconAction action = new TSsbpBeaconAction();
        action.beaconId = "1001";
        // A null used field must not make the insert fail.
        action.used = null;
        assertTrue(SsbpBeaconActionDbHelper.getInstance(app).add(action));
        assertNotNull(SsbpBeaconActionDbHelper.getInstance(app).findByBeaconID("1001"));
    }

    @Test
    public void anOfferOutsideItsPeriodIsMarkedSo() {
        // Offers are stored without launching, so no server round trip is needed for status.
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        sdk.addOffer(offer("o-old", "coupon", "1001", "1", "2020-01-01 00:00:00", "2020-12-31 23:59:59"));
        sdk.addOffer(offer("o-new", "coupon", "1001", "1", "2098-01-01 00:00:00", "2099-12-31 23:59:59"));
        // Status 3 means the period has ended; o-old ended in 2020.
        assertEquals(3, (int) sdk.getInnerOffer("o-old").status);
        // Status 2 means the period has not started; o-new starts in 2098.
        assertEquals(2, (int) sdk.getInnerOffer("o-new").status);
    }

    @Test
    public void aPushCampaignReachesTheScannerListener() {
        SSBPSdkIF sdk = launch();
        // The request carries the push id and device id; the answer's offers go to campaignOffers.
        SSBPScannerManager.getInstance(app).getPushCampaign("push-1");
        waitFor("campaign offers", () -> !campaignOffers.isEmpty());
        JsonObject req = received("getPushCampaign").get(0);
        assertEquals("push-1", req.get("pushId").getAsString());
        assertEquals(sdk.getDeviceId(), req.get("deviceId").getAsString());
        SSBPOffer offer = campaignOffers.get(0);
        assertEquals("o-p1", offer.getOfferId());
        assertEquals("https://offers.example.com/coupon/p1.html", offer.getOfferLinks().get(0).getValue());
        // The end time must round-trip through UTC formatting unchanged.
        assertEquals("2099-12-31 23:59:59", SSBPUtility.makeUTCDateTimeToString(offer.getOfferEndAt()));
    }
}
