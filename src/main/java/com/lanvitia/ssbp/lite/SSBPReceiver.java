/*
 * Starts beacon scanning again after the device boots. On the boot-completed broadcast it starts a
 * scan through the SDK singleton, using the application context, and sets the broadcast result to
 * OK; any other action is only logged.
 */
package com.lanvitia.ssbp.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanvitia.ssbp.core.LogUtil;

import java.util.Objects;

public class SSBPReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = SSBPReceiver.class.getSimpleName() + " - ";

// --------------------------------------------------------------------------------------------------------------------
//	BroadcastReceiver#onReceive()
// --------------------------------------------------------------------------------------------------------------------
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        LogUtil.i(TAG, "onReceive = " + action, null);
        // Objects.equals allows for a null action without throwing.
        if (Objects.equals(action, Intent.ACTION_BOOT_COMPLETED)) {
            SSBPSdkIF.getInstance(context.getApplicationContext()).scanStart();
            setResultCode(Activity.RESULT_OK);
        }
    }
}
