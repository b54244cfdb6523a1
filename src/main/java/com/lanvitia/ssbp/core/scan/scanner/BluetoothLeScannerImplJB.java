package com.lanvitia.ssbp.core.scan.scanner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Before Lollipop: scans through BluetoothAdapter.startLeScan. That scan has no mode, filters or
 * batching, so the wrapper does the filtering and the batching, and results are stamped on
 * arrival.
 */
class BluetoothLeScannerImplJB extends BluetoothLeScannerCompat {

    private final Map<ScanCallback, ScanCallbackWrapperJB> mWrappers = new HashMap<>();

    /**
     * The adapter is looked up on each start, so a replaced adapter is picked up.
     *
     * @throws IllegalStateException If there is no adapter.
     */
    @Override
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    void startScanInternal(final List<ScanFilter> filters, final ScanSettings settings,
                           final ScanCallback callback) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new IllegalStateException("BT adapter not available");
        }

        // A restart with the same callback replaces the old registration.
        stopScan(callback);

        final ScanCallbackWrapperJB wrapper = new ScanCallbackWrapperJB(adapter, filters, settings, callback);
        synchronized (mWrappers) {
            mWrappers.put(callback, wrapper);
        }
        boolean started = false;
        try {
            started = adapter.startLeScan(wrapper.mLeScanCallback);
        } finally {
            if (!started) {
                synchronized (mWrappers) {
                    mWrappers.remove(callback);
                }
                wrapper.close();
            }
        }
        if (!started) {
            // error 3: internal error
            wrapper.onScanManagerErrorCallback(3);
        }
    }

    /**
     * An unknown callback is ignored. Results still waiting in a batch are dropped.
     */
    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public void stopScan(final ScanCallback callback) {
        final ScanCallbackWrapperJB wrapper;
        synchronized (mWrappers) {
            wrapper = mWrappers.remove(callback);
        }
        if (wrapper == null) {
            return;
        }

        wrapper.close();
        wrapper.mAdapter.stopLeScan(wrapper.mLeScanCallback);
    }

    /**
     * Delivers the waiting batch now, on the caller's thread. An unknown callback is ignored.
     */
    @Override
    public void flushPendingScanResults(final ScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        final ScanCallbackWrapperJB wrapper;
        synchronized (mWrappers) {
            wrapper = mWrappers.get(callback);
        }
        if (wrapper != null) {
            wrapper.flushPendingScanResults();
        }
    }

    /**
     * Keeps the adapter the scan was started on, so stopScan reaches the same one.
     */
    private class ScanCallbackWrapperJB extends ScanCallbackWrapper {

        private final BluetoothAdapter mAdapter;

        private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                handleScanResult(new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi,
                        SystemClock.elapsedRealtimeNanos()));
            }
        };

        ScanCallbackWrapperJB(final BluetoothAdapter adapter, final List<ScanFilter> filters,
                              final ScanSettings settings, final ScanCallback scanCallback) {
            super(filters, settings, scanCallback);
            mAdapter = adapter;
        }
    }
}
