/*
 * Calls each of the six SSBCommunicator API methods against the test server and checks both the
 * parsed responses and the request bodies the server recorded. The shared listener stores each
 * answer in results under its SSBApiType: a response object on success, or a "failed: " string on
 * failure. Tests therefore wait until the expected keys appear. updateDeviceInfo runs first
 * because its issued id has to be stored before getBeaconOffers reads it.
 * getAdvertisementForBeacon is shown to send the SDK's own stored id instead. The second test uses
 * a night resource configuration whose secret the server rejects.
 */
package com.valdanix.beacon;

import static com.valdanix.beacon.SSBRequestListener.SSBApiType.*;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.SdkTestBase;
import com.lanvitia.ssbp.core.SSBPUtility;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.valdanix.common.CDAdSize;
import com.valdanix.common.SharedPreferencesHelper;
import com.valdanix.network.response.AdResponse;
import com.valdanix.network.response.GetAdvertisementResponse;
import com.valdanix.network.response.GetBeaconOffers;
import com.valdanix.network.response.GetLocalesResponse;
import com.valdanix.network.response.GetUUidsResponse;
import com.valdanix.network.response.SSBBaseResponse;
import com.valdanix.network.response.UpdateDeviceInfoResponse;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.stream.Collectors;

import ssbpserver.SSBPServer;

public class SSBCommunicatorTest extends SdkTestBase {
    /**
     * The map is keyed by API type, so a repeated call of one type overwrites the earlier answer
     * and size() counts distinct types.
     */
    private final Map<SSBRequestListener.SSBApiType, Object> results = new EnumMap<>(SSBRequestListener.SSBApiType.class);
    private final SSBRequestListener listener = new SSBRequestListener() {
        @Override
        public void onSuccess(SSBApiType apiType, SSBBaseResponse response) {
            results.put(apiType, response);
        }

        @Override
        public void onFailure(SSBApiType apiType, String errorMsg) {
            results.put(apiType, "failed: " + errorMsg);
        }
    };

    @Test
    public void theSixCallsAreSignedAndAnswered() {
        SSBCommunicator communicator = SSBCommunicator.getSharedCommunicator(app);
        communicator.updateDeviceInfo(listener, app, UpdateDeviceInfo);
        waitFor("updateDeviceInfo", () -> results.containsKey(UpdateDeviceInfo));
        // If the call failed, the value is a String and this cast throws ClassCastException.
        String deviceId = ((UpdateDeviceInfoResponse) results.get(UpdateDeviceInfo)).getDeviceId();
        // The mediation SDK keeps the issued id in its preferences; the SDK keeps its own.
        app.getSharedPreferences(SharedPreferencesHelper.PREFERENCES_NAME, 0).edit().putString("deviceId", deviceId).commit();
        // The SDK's own device id is given a different value, so the assertions can tell which
        // store each request read.
        SSBPUtility.storeString(app, "sdk-device", "DeviceID");

        communicator.authenticate(listener, app, Authentication);
        communicator.fetchLocales(listener, app, FetchLocales);
        communicator.fetchUuids(listener, app, FetchUuids);
        // The 2 is the proximity, which the server receives unchanged. The first argument is a
        // bare Object.
        communicator.getBeaconOffers(new Object(), 2, listener, app, FetchBeaconOffers);
        TSsbpBeacon beacon = new TSsbpBeacon();
        beacon.uuid = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
        beacon.major = "1";
        beacon.minor = "1";
        communicator.getAdvertisementForBeacon(AdResponse.CDAdType.CDAdTypeBanner, new CDAdSize(320, 50), beacon, listener, app, FetchAdvertisements);
        // Five calls run concurrently. With the earlier updateDeviceInfo answer, six keys mean
        // every call has answered, whether it succeeded or failed.
        waitFor("all answers", () -> results.size() == 6);

        assertEquals("0", ((SSBBaseResponse) results.get(Authentication)).getResultCode());
        assertEquals("ja", ((GetLocalesResponse) results.get(FetchLocales)).getLocales().get(0).getLocaleId());
        assertEquals(Arrays.asList("B9407F30-F5F8-466E-AFF9-25556B57FE6D", "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0"),
                ((GetUUidsResponse) results.get(FetchUuids)).getUuids());
        assertEquals(Arrays.asList("o-901", "o-902"), ((GetBeaconOffers) results.get(FetchBeaconOffers)).getOffers().stream()
                .map(SSBPOffer::getOfferId).collect(Collectors.toList()));
        assertEquals("a-102", ((GetAdvertisementResponse) results.get(FetchAdvertisements)).getAds().get(0).getAdId());
        JsonObject auth = server.received("/v1/ssbp/authenticate").get(0);
        // The digest is checked against the request's own t, so any timestamp passes as long as it
        // is the one that was signed.
        assertEquals(SSBPServer.digest("test-app-key", auth.get("t").getAsString(), "test-secret-key"), auth.get("digest").getAsString());
        JsonObject offers = server.received("/v1/ssbp/getBeaconOffers").get(0);
        assertEquals(deviceId, offers.get("deviceId").getAsString());
        assertEquals(2, offers.get("proximity").getAsInt());
        JsonObject ad = server.received("/v1/ssbp/getAdvertisement").get(0);
        // getAdvertisement carries the id stored through SSBPUtility, whereas getBeaconOffers
        // carried the id from the mediation preferences.
        assertEquals("sdk-device", ad.get("deviceId").getAsString());
        assertEquals("320x50", ad.get("size").getAsString());
        assertEquals("banner", ad.get("adType").getAsString());
    }

    /** The "night" configuration of the test app carries a secret the server does not accept. */
    @Test
    @Config(qualifiers = "night")
    public void aWrongSecretFailsWithTheServersMessage() {
        SSBCommunicator.getSharedCommunicator(app).authenticate(listener, app, Authentication);
        waitFor("authenticate", () -> results.containsKey(Authentication));
        // The server answers this case with resultCode 901 and HTTP 200. The communicator passes
        // the resultMess through as the failure text.
        assertEquals("failed: invalid appKey or digest", results.get(Authentication));
    }
}
