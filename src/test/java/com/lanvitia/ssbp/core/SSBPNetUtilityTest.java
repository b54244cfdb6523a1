/*
 * Checks the shared request queue that every server call goes through: a POST to a port with
 * nothing listening reports exactly one error, the queue still answers requests made after
 * cancelRequest, and the connectivity check looks past a disconnected first network. Requests go
 * out on the queue's own threads, so each test polls with waitFor from the base class until the
 * callback list fills.
 */
package com.lanvitia.ssbp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.lanvitia.ssbp.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The shared request queue that every server call goes through. */
public class SSBPNetUtilityTest extends SdkTestBase {

    @Test
    public void aPostWithNoAnswerFailsOnceAndIsNotSentAgain() throws Exception {
        // Binding port 0 makes the system pick a free port, and try-with-resources closes the
        // socket again, so nothing listens there and the POST's connection is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<VolleyError> errors = new ArrayList<>();
        SSBPNetUtility.getInstance().postJson(app, "http://127.0.0.1:" + closedPort + "/", new JSONObject(), r -> { }, errors::add);
        waitFor("the error", () -> !errors.isEmpty());
        // The half-second wait, followed by running all pending main-looper tasks, gives any
        // second error time to arrive, so the single error counted below means the POST was not
        // sent again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
    }

    @Test
    public void requestsAfterCancelRequestAreAnswered() {
        List<String> pages = new ArrayList<>();
        String url = server.baseUrl() + "/files/vpaid.html";
        SSBPNetUtility.getInstance().getString(app, url, pages::add, e -> { });
        waitFor("the first page", () -> pages.size() == 1);
        // The first page has already been delivered before the cancel, so the second getString
        // shows the queue still takes and answers requests after cancelRequest.
        SSBPNetUtility.getInstance().cancelRequest();
        SSBPNetUtility.getInstance().getString(app, url, pages::add, e -> { });
        waitFor("the page after the cancel", () -> pages.size() == 2);
    }

    @Test
    public void anyConnectedNetworkCountsNotOnlyTheFirst() {
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Without this call the shadow's default network would stay in the list, so only the two
        // networks added below are seen: a disconnected mobile one first and a connected Wi-Fi one
        // second.
        connectivity.clearAllNetworks();
        connectivity.addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        connectivity.addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Both values of the flag must report connected, so neither path can stop at the first,
        // disconnected network.
        assertTrue(SSBPNetUtility.getInstance().checkConnected(app, true));
        assertTrue(SSBPNetUtility.getInstance().checkConnected(app, false));
    }
}
