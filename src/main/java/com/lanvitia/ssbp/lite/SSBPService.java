/*
 * Keeps scanning alive as a started service. Each start command begins beacon scanning when the
 * SDK reports that beacon detection is on, and otherwise starts the location service if the
 * scanner manager's useGPS flag is set. START_STICKY asks the system to recreate the service after
 * it is killed, which runs onStartCommand again. onDestroy stops the scan through the same manager
 * singleton.
 */
package com.lanvitia.ssbp.lite;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanvitia.ssbp.core.LogUtil;

public class SSBPService extends Service {

    private static final String TAG = SSBPService.class.getSimpleName() + " - ";
    private final LocalBinder mBinder = new LocalBinder();

    /**
     * Gives a client in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public SSBPService getService() {
            return SSBPService.this;
        }
    }


// --------------------------------------------------------------------------------------------------------------------
//	Service#onBind()
// --------------------------------------------------------------------------------------------------------------------
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

// --------------------------------------------------------------------------------------------------------------------
//	Service#onCreate()
// --------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        LogUtil.e(TAG, "onCreate");
    }

// --------------------------------------------------------------------------------------------------------------------
//	Service#onStartCommand()
// --------------------------------------------------------------------------------------------------------------------
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LogUtil.e(TAG, "onStartCommand");

        // Beacon detection takes priority over GPS. When neither branch applies, nothing is
        // started, but the service still returns START_STICKY.
        if (SSBPSdkIF.getInstance(getApplicationContext()).getDetectBeacon()) {
            SSBPScannerManager.getInstance(getApplicationContext()).scanStart();
        } else if (SSBPScannerManager.getInstance(getApplicationContext()).useGPS) {
            SSBPScannerManager.getInstance(getApplicationContext()).startLocationService();
        }

        return START_STICKY;
    }

// --------------------------------------------------------------------------------------------------------------------
//	Service#onDestroy()
// --------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        LogUtil.e(TAG, "onDestroy");

        SSBPScannerManager.getInstance(getApplicationContext()).scanStop();
    }
}
