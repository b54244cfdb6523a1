/*
 * Receives geofence transition intents from the Google Play services location API as an
 * IntentService. Each intent is decoded with GeofencingEvent, and errors are logged and dropped.
 * Enter, exit and dwell transitions are forwarded to the SSBPLocation singleton, along with the
 * request IDs of the triggering geofences and the triggering Location. Any other transition value
 * is only logged.
 */
package com.lanvitia.ssbp.core.scan;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.lanvitia.ssbp.core.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SSBPGeofenceScan extends IntentService {
    private static final String TAG = SSBPGeofenceScan.class.getSimpleName() + " - ";
    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public SSBPGeofenceScan(String name) {
        super(name);
        LogUtil.e(TAG, "SSBPGeofenceScan:" + name, null);
    }


    /**
     * Android creates manifest-declared services through a no-argument constructor, so this one
     * supplies a fixed name.
     */
    public SSBPGeofenceScan() {
        super("SSBPGeofenceScan");
        LogUtil.e(TAG, "SSBPGeofenceScan", null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //GeofencingEvent.hasError()メソッドは、エラーがあるかを教えてくれます。エラーがある場合、GeofencingEvent.getErrorCode()メソッドで具体的な情報を取得することが出来ます。
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // エラーあり
        if (geofencingEvent.hasError()) {
            // An error is mapped to a readable message and logged, and SSBPLocation is never
            // called for that intent.
            String errorMessage = getErrorString(geofencingEvent.getErrorCode());
            LogUtil.e(TAG, errorMessage, null);
            return;
        }

        //GeofencingEvent.getGeofenceTransition()は抜けたか入ったかだけではなく、滞在中も返してくれます。
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        LogUtil.e(TAG, "onHandleIntent:" + geofenceTransition, null);

        // The location is read once and shared by all three transition branches.
        Location location = geofencingEvent.getTriggeringLocation();

        // 地域に入る
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            List<String> geofenceTransitionDetails = getGeofenceTransitionDetails(triggeringGeofences);

            SSBPLocation.getInstance().enterGeofence(geofenceTransitionDetails, location);

        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            List<String> geofenceTransitionDetails = getGeofenceTransitionDetails(triggeringGeofences);

            SSBPLocation.getInstance().exitGeofence(geofenceTransitionDetails, location);

        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            List<String> geofenceTransitionDetails = getGeofenceTransitionDetails(triggeringGeofences);

            // Dwell goes to enteredGeofence, which is separate from the enterGeofence call used
            // for the initial entry.
            SSBPLocation.getInstance().enteredGeofence(geofenceTransitionDetails, location);

        } else {
            LogUtil.e(TAG, String.format(Locale.getDefault(), "Geofence transition error: invalid transition type %d", geofenceTransition), null);
        }

    }

    /**
     * Builds one request ID per triggering geofence, in the same order as the input list.
     */
    private List<String> getGeofenceTransitionDetails(List<Geofence> triggeringGeofences) {
        List<String> triggeringGeofencesIdsList = new ArrayList<>();
        //ジオフェンスのリクエストIDの一覧を作成する
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesIdsList.add(geofence.getRequestId());
        }
        return triggeringGeofencesIdsList;
    }

    private String getErrorString(int errorCode) {
        // Three status codes get specific messages; any other code falls to the generic default.
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence service is not available now";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Your app has registered too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "You have provided too many PendingIntents to the addGeofences() call";
            default:
                return "Unknown error: the Geofence service is not available now";
        }
    }
}
