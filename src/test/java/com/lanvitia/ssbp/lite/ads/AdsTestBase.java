package com.lanvitia.ssbp.lite.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lanvitia.ssbp.SdkTestBase;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.lite.SSBPManager;
import com.lanvitia.ssbp.lite.SSBPSdkIF;

import org.robolectric.Robolectric;

import java.util.List;

/** An app's activity with the SDK launched against the server, and what the ad tests look at. */
abstract class AdsTestBase extends SdkTestBase {

    /** The app's activity after SSBPSdkIF.applicationNewActive() has got a device id. */
    protected Activity launch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SSBPSdkIF.getInstance(activity).applicationNewActive();
        waitFor("device id", () -> !TextUtils.isEmpty(SSBPManager.getInstance(app).getDeviceId()));
        return activity;
    }

    /** A detected beacon as the scanner hands it on; the server knows it by its id. */
    protected static TSsbpBeacon beacon(String beaconId, int proximity) {
        TSsbpBeacon beacon = new TSsbpBeacon();
        beacon.beaconId = beaconId;
        beacon.proximity = proximity;
        return beacon;
    }

    /** The page last loaded into the WebView. */
    protected static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** A finger lifted on the view. */
    protected static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The tap logs the server received, as "adId/type". */
    protected static String tapLogs() {
        StringBuilder sb = new StringBuilder();
        for (JsonObject o : server.received("/v1/ssbp/addAdTapLogs"))
            sb.append(o.get("adId").getAsString()).append('/').append(o.get("type").getAsInt()).append(' ');
        return sb.toString().trim();
    }

    /** The first view of that class under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static JsonObject last(List<JsonObject> requests) {
        return requests.get(requests.size() - 1);
    }
}
