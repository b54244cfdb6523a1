/*
 * Covers the static helpers in SSBPUtility and SSBPDateTime: request signing checked against the
 * test server's own digest, UTC date text, preference storage, number checks, list chunking, date
 * fallbacks, and how response models print. Most cases call a helper directly and compare its
 * result to a fixed value. The storage cases rely on the order of arguments: a value then a key
 * writes, a key alone reads.
 */
package com.lanvitia.ssbp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvitia.ssbp.SdkTestBase;
import com.google.gson.Gson;
import com.lanvitia.ssbp.core.request.BaseRequest;
import com.lanvitia.ssbp.core.response.AdsResponse;
import com.lanvitia.ssbp.core.response.BeaconInfoResponse;
import com.lanvitia.ssbp.core.response.LocalesResponse;
import com.lanvitia.ssbp.core.response.OffersResponse;
import com.lanvitia.ssbp.core.response.SysParamsResponse;
import com.lanvitia.ssbp.core.response.UuIdResponse;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ssbpserver.SSBPServer;

public class SSBPUtilityTest extends SdkTestBase {

    @Test
    public void requestDigestIsTheOneTheServerChecks() {
        // makeDigest stamps the request with the current time in seconds and signs the app key and
        // that time with the secret, so the test rebuilds the same digest from getT.
        BaseRequest req = new BaseRequest();
        req.setAppKey("test-app-key");
        req.makeDigest("test-secret-key");
        assertEquals(SSBPServer.digest("test-app-key", String.valueOf(req.getT()), "test-secret-key"), req.getDigest());
        // A clock tick between makeDigest and this line can push the difference to 1, which is why
        // up to one second is allowed.
        assertTrue(Math.abs(req.getT() - System.currentTimeMillis() / 1000) <= 1);
    }

    @Test
    public void sdkSignsWithTheStoredAppKeyAndSecret() {
        SSBPUtility.storeString(app, "test-app-key", SSBPCommon.APPKEY);
        SSBPUtility.storeLicenseKey(app, "test-secret-key");
        SSBPSdkIF sdk = SSBPSdkIF.getInstance(app);
        int t = sdk.getT();
        String digest = sdk.getDigest();
        // The SDK can sign with a time one second later than the t it just returned, so the digest
        // built from either t or t + 1 is accepted.
        assertTrue(digest.equals(SSBPServer.digest("test-app-key", String.valueOf(t), "test-secret-key"))
                || digest.equals(SSBPServer.digest("test-app-key", String.valueOf(t + 1), "test-secret-key")));
        // Single and double quotes gain a backslash and the percent sign is doubled, so it's "50%"
        // becomes it\'s \"50%%\".
        assertEquals("it\\'s \\\"50%%\\\"", sdk.escapeString("it's \"50%\""));
    }

    @Test
    public void utcDatesRoundTripAndBadTextGivesNull() {
        String text = "2024-01-02 03:04:05";
        assertEquals(text, SSBPUtility.makeUTCDateTimeToString(SSBPUtility.makeUTCDateTimeFromString(text)));
        // Read as UTC, 2024-01-02 03:04:05 is 1704164645000 ms after the epoch, so the text is not
        // shifted by the device's time zone.
        assertEquals(1704164645000L, SSBPUtility.makeUTCDateTimeFromString(text).getTime());
        assertNull(SSBPUtility.makeUTCDateTimeFromString("yesterday"));
        // A null date gives an empty string, not null.
        assertEquals("", SSBPUtility.makeUTCDateTimeToString(null));
    }

    @Test
    public void storageDefaultsAndRemoval() {
        // Reads of keys that were never written give null for strings and lists, but 0 for
        // integers.
        assertNull(SSBPUtility.storeString(app, "missing"));
        assertEquals(0, (int) SSBPUtility.storeInteger(app, "missing"));
        assertNull(SSBPUtility.storeArray(app, "missing", List.class));
        // An empty string stored under the list key then reads back as null when asked for a List.
        SSBPUtility.storeArray(app, "", "ssbp_uuid_list");
        assertNull(SSBPUtility.storeArray(app, "ssbp_uuid_list", List.class));
        SSBPUtility.storeArray(app, Arrays.asList("A", "B"), "ssbp_uuid_list");
        assertEquals(Arrays.asList("A", "B"), SSBPUtility.storeArray(app, "ssbp_uuid_list", List.class));
        SSBPUtility.storeString(app, "x", "k");
        // Storing null over an existing value removes it, so the next read returns null and not
        // "x".
        SSBPUtility.storeString(app, null, "k");
        assertNull(SSBPUtility.storeString(app, "k"));
    }

    @Test
    public void numbersAndChunks() {
        // Both signed and decimal numbers pass, while letters and the empty string fail.
        assertTrue(SSBPUtility.isCreatable("127"));
        assertTrue(SSBPUtility.isCreatable("-35.5"));
        assertFalse(SSBPUtility.isCreatable("api"));
        assertFalse(SSBPUtility.isCreatable(""));
        // The list is cut into chunks of the given size and the last chunk keeps the remainder:
        // [1, 2, 3] with size 2 gives [[1, 2], [3]].
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3)), SSBPUtility.divideList(Arrays.asList(1, 2, 3), 2));
    }

    @Test
    public void unreadableDatesFallBackToNow() {
        // Current time truncated to whole seconds, so a fallback date that has lost its
        // milliseconds still compares as not earlier.
        long before = System.currentTimeMillis() / 1000 * 1000;
        assertTrue(SSBPDateTime.convertDateStringToDate("soon", "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss").getTime() >= before);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int read = SSBPDateTime.convertDateStringToInt("soon", "HH:mm");
        // The hour is read before and after the call, so the check also holds when an hour
        // boundary passes in between.
        assertTrue(read == hour || read == Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void responsesWithoutTheirListsStillPrint() {
        // Each response class is parsed from JSON that has a result code but no list, and its
        // toString must still show an empty list.
        for (Class<?> cls : Arrays.asList(AdsResponse.class, BeaconInfoResponse.class, LocalesResponse.class,
                OffersResponse.class, SysParamsResponse.class, UuIdResponse.class))
            assertTrue(cls.getSimpleName(), new Gson().fromJson("{\"resultCode\":0}", cls).toString().contains(":[]"));
    }
}
