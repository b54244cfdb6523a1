package com.lanvitia.ssbp.core.scan.scanner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.support.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lollipop to Lollipop MR1: scans through the framework BluetoothLeScanner. The framework scan
 * runs without filters and with report delay 0, so each callback's wrapper does the filtering
 * and the batching.
 */
class BluetoothLeScannerImplLollipop extends BluetoothLeScannerCompat {

    private final Map<ScanCallback, ScanCallbackWrapperLollipop> mWrappers = new HashMap<>();

    /**
     * The adapter and its scanner are looked up on each start, so a replaced adapter is picked up.
     *
     * @throws IllegalStateException If there is no adapter or it is not on.
     */
    @Override
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    void startScanInternal(final List<ScanFilter> filters, final ScanSettings settings,
                           final ScanCallback callback) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            throw new IllegalStateException("BT le scanner not available");
        }

        // A restart with the same callback replaces the old registration.
        stopScan(callback);

        final ScanCallbackWrapperLollipop wrapper =
                new ScanCallbackWrapperLollipop(scanner, filters, settings, callback);
        synchronized (mWrappers) {
            mWrappers.put(callback, wrapper);
        }
        try {
            scanner.startScan(null, newFrameworkSettingsBuilder(settings).build(),
                    wrapper.mNativeCallback);
        } catch (final RuntimeException e) {
            // Without this the wrapper's flush task would keep running for a scan that never
            // started.
            synchronized (mWrappers) {
                mWrappers.remove(callback);
            }
            wrapper.close();
            throw e;
        }
    }

    /**
     * Report delay 0, since the wrapper batches itself. Marshmallow adds what API 23 settings add.
     */
    android.bluetooth.le.ScanSettings.Builder newFrameworkSettingsBuilder(final ScanSettings settings) {
        return new android.bluetooth.le.ScanSettings.Builder()
                .setScanMode(settings.getScanMode())
                .setReportDelay(0);
    }

    /**
     * An unknown callback is ignored. Results still waiting in a batch are dropped.
     */
    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public void stopScan(final ScanCallback callback) {
        final ScanCallbackWrapperLollipop wrapper;
        synchronized (mWrappers) {
            wrapper = mWrappers.remove(callback);
        }
        if (wrapper == null) {
            return;
        }

        wrapper.close();
        try {
            wrapper.mScanner.stopScan(wrapper.mNativeCallback);
        } catch (final IllegalStateException e) {
            // The adapter is already off, and its scan ended with it.
        }
    }

    /**
     * Delivers the waiting batch now, on the caller's thread. An unknown callback is ignored.
     */
    @Override
    public void flushPendingScanResults(final ScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        final ScanCallbackWrapperLollipop wrapper;
        synchronized (mWrappers) {
            wrapper = mWrappers.get(callback);
        }
        if (wrapper != null) {
            wrapper.flushPendingScanResults();
        }
    }

    private static ScanResult fromNative(final android.bluetooth.le.ScanResult result) {
        final android.bluetooth.le.ScanRecord record = result.getScanRecord();
        return new ScanResult(result.getDevice(),
                record != null ? ScanRecord.parseFromBytes(record.getBytes()) : null,
                result.getRssi(), result.getTimestampNanos());
    }

    /**
     * Keeps the framework scanner the scan was started on, so stopScan reaches the same one.
     */
    private class ScanCallbackWrapperLollipop extends ScanCallbackWrapper {

        private final BluetoothLeScanner mScanner;

        private final android.bluetooth.le.ScanCallback mNativeCallback =
                new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(final int callbackType,
                                     final android.bluetooth.le.ScanResult result) {
                handleScanResult(fromNative(result));
            }

            @Override
            public void onBatchScanResults(final List<android.bluetooth.le.ScanResult> results) {
                final List<ScanResult> scanResults = new ArrayList<>(results.size());
                for (final android.bluetooth.le.ScanResult result : results) {
                    scanResults.add(fromNative(result));
                }
                // No filters went to the framework, so the wrapper filters.
                handleScanResults(scanResults, false);
            }

            @Override
            public void onScanFailed(final int errorCode) {
                onScanManagerErrorCallback(errorCode);
            }
        };

        ScanCallbackWrapperLollipop(final BluetoothLeScanner scanner, final List<ScanFilter> filters,
                                    final ScanSettings settings, final ScanCallback scanCallback) {
            super(filters, settings, scanCallback);
            mScanner = scanner;
        }
    }
}
