/*
 * Picks one platform-specific scanner per process and gives callers a single API to start, stop
 * and flush Bluetooth LE scans. The public startScan methods check their arguments and pass them
 * on to the subclass's startScanInternal. ScanCallbackWrapper holds one client's filters, settings
 * and callback. It filters raw results, tracks devices in range for first-match and match-lost
 * reports, and gathers results into batches when a report delay is set. Callbacks to the client
 * are posted to a Handler on the main looper, so results, batches and errors arrive on the main
 * thread; a direct call to a wrapper's flushPendingScanResults is the exception and runs on the
 * caller's thread.
 */
package com.lanvitia.ssbp.core.scan.scanner;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BluetoothLeScannerCompat {

    /**
     * Cached result of getScanner; once it is set, every later call returns this same object.
     */
    private static BluetoothLeScannerCompat mInstance;
    /**
     * Bound to the main looper, so every posted callback and every periodic task in this class
     * runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the cached scanner, or creates one chosen by the running API level: the Marshmallow
     * implementation for 23 and up, the Lollipop one for 21 and 22, and the JB one below that. For
     * example, on API 22 the Lollipop implementation is created once and then reused.
     */
    public static BluetoothLeScannerCompat getScanner() {
        if (mInstance != null) {
            return mInstance;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mInstance = new BluetoothLeScannerImplMarshmallow();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mInstance = new BluetoothLeScannerImplLollipop();
        }

        return mInstance = new BluetoothLeScannerImplJB();
    }

    /**
     * Package-private, so only classes in this package can subclass it; clients get an instance
     * through getScanner.
     */
    BluetoothLeScannerCompat() {
    }

    /**
     * Start Bluetooth LE scan. The scan results will be delivered through {@code callback}.
     *
     * @param callback Callback used to deliver scan results.
     * @throws IllegalArgumentException If {@code callback} is {@code null}.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    public void startScan(final ScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        // Null filters mean no filtering, and a default-built ScanSettings supplies every setting.
        startScanInternal(null, new ScanSettings.Builder().build(), callback);
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    public void startScan(final List<ScanFilter> filters, final ScanSettings settings,
                          final ScanCallback callback) {
        // Filters may be null, which lets every result through; only settings and callback are
        // required.
        if (settings == null || callback == null) {
            throw new IllegalArgumentException("settings or callback is null");
        }
        startScanInternal(filters, settings, callback);
    }

    /**
     * Implemented per platform; it receives settings and callback already checked for null, while
     * filters may still be null.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    abstract void startScanInternal(final List<ScanFilter> filters, final ScanSettings settings,
                                    final ScanCallback callback);

    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public abstract void stopScan(ScanCallback callback);

    public abstract void flushPendingScanResults(ScanCallback callback);

    /*
     * A wrapper class to manage the scan clients that connect to the scanner
     * and store device in range information.
     */
    class ScanCallbackWrapper {

        private final List<ScanFilter> mFilters;
        private final ScanSettings mScanSettings;
        private final ScanCallback mScanCallback;

        // Devices currently in range, used for first match and match lost callbacks.
        private final Map<String, ScanResult> mDevicesInRange;

        // Batch scan results are delivered after a certain time window specified by ScanSettings
        // .getReportDelayMillis().
        private final List<ScanResult> mScanResults;
        private final List<String> mDevicesInBatch;

        /**
         * Flushes the current batch, then reposts itself one report delay later, so batches keep
         * coming until close removes the task from the handler.
         */
        private final Runnable mFlushPendingScanResultsTask = new Runnable() {
            @Override
            public void run() {
                flushPendingScanResults();
                mHandler.postDelayed(this, mScanSettings.getReportDelayMillis());
            }
        };

        /**
         * Created on the first result when match-lost reporting is requested; null means no lost
         * check is scheduled yet.
         */
        private MatchLostNotifierTask mMatchLostNotifierTask;

        ScanCallbackWrapper(final List<ScanFilter> filters, final ScanSettings settings,
                            final ScanCallback scanCallback) {
            mFilters = filters;
            mScanSettings = settings;
            mScanCallback = scanCallback;

            // callback type 1: all matches
            if ((settings.getCallbackType() == 1)
                    || (settings.getUseHardwareCallbackTypesIfSupported())) {
                mDevicesInRange = null;
            } else {
                mDevicesInRange = new HashMap<>();
            }

            final long delay = settings.getReportDelayMillis();
            // A positive delay turns on batching: both lists are created and the first flush is
            // scheduled one delay from now. Zero or less leaves them null, and each result is
            // delivered at once.
            if (delay > 0) {
                mScanResults = new ArrayList<>();
                mDevicesInBatch = new ArrayList<>();
                mHandler.postDelayed(mFlushPendingScanResultsTask, delay);
            } else {
                mScanResults = null;
                mDevicesInBatch = null;
            }
        }

        /**
         * Stops this client's periodic work and empties its in-range map. A batch still pending is
         * dropped, not delivered, by this method.
         */
        void close() {
            if (mScanResults != null) {
                mHandler.removeCallbacks(mFlushPendingScanResultsTask);
            }

            if (mDevicesInRange != null) {
                mDevicesInRange.clear();
            }

            if (mMatchLostNotifierTask != null) {
                mHandler.removeCallbacks(mMatchLostNotifierTask);
                mMatchLostNotifierTask = null;
            }
        }

        ScanSettings getScanSettings() {
            return mScanSettings;
        }

        List<ScanFilter> getScanFilters() {
            return mFilters;
        }

        ScanCallback getScanCallback() {
            return mScanCallback;
        }

        /**
         * Runs the callback on the caller's thread with a copy of the batch, so the client may keep
         * it. The lock keeps handleScanResult from adding during delivery.
         */
        void flushPendingScanResults() {
            if (mScanResults != null) {
                synchronized (mScanResults) {
                    mScanCallback.onBatchScanResults(new ArrayList<>(mScanResults));
                    // Both lists are cleared together, so a device already reported in this batch
                    // can enter the next one again.
                    mScanResults.clear();
                    mDevicesInBatch.clear();
                }
            }
        }

        /**
         * Reports devices whose last stored result is older than the match-lost timeout, then
         * reposts itself at the task interval until close removes it.
         */
        private class MatchLostNotifierTask implements Runnable {

            /**
             * Reused across runs and cleared after each use, so no result is reported as lost
             * twice.
             */
            private final List<ScanResult> mMatchLostScanResults = new ArrayList<>();

            @Override
            public void run() {
                final long elapsedRealTimeNanos = SystemClock.elapsedRealtimeNanos();
                final Collection<ScanResult> storedScanResults = mDevicesInRange.values();

                for (final ScanResult scanResult : storedScanResults) {
                    // Example: at a clock of 10000 ns with a timeout of 3000, a result stamped
                    // 6500 is lost and one stamped 7200 is kept. The timeout is subtracted
                    // straight from the nanosecond clock, so it is compared in that same unit.
                    if (scanResult.getTimestampNanos() < (elapsedRealTimeNanos - mScanSettings.getMatchLostDeviceTimeout())) {
                        mMatchLostScanResults.add(scanResult);
                    }
                }

                if (!mMatchLostScanResults.isEmpty()) {
                    // Removal happens in this second pass because removing from the map while
                    // iterating its values view would throw ConcurrentModificationException.
                    for (final ScanResult scanResult : mMatchLostScanResults) {
                        mDevicesInRange.remove(scanResult.getDevice().getAddress());
                        onFoundOrLost(false, scanResult);
                    }
                    mMatchLostScanResults.clear();
                }

                mHandler.postDelayed(mMatchLostNotifierTask, mScanSettings.getMatchLostTaskInterval());
            }
        }

        void handleScanResult(final ScanResult scanResult) {
            // When any filters are set, a result must match at least one of them, or it is dropped
            // without any callback.
            if (mFilters != null && !mFilters.isEmpty() && !matches(scanResult)) {
                return;
            }

            final String deviceAddress = scanResult.getDevice().getAddress();
            if (mDevicesInRange != null) {
                // callback type 2: first match
                final ScanResult previousResult = mDevicesInRange.put(deviceAddress, scanResult);
                // put always stores the newest result for the address, which refreshes the
                // timestamp the lost check reads; a null previous value means the device was not
                // in range before.
                if (previousResult == null && (mScanSettings.getCallbackType() & 2) > 0) {
                    onFoundOrLost(true, scanResult);
                }

                // callback type 4: match lost, start the periodic lost check once
                if ((mScanSettings.getCallbackType() & 4) > 0 && mMatchLostNotifierTask == null) {
                    mMatchLostNotifierTask = new MatchLostNotifierTask();
                    mHandler.postDelayed(mMatchLostNotifierTask, mScanSettings.getMatchLostTaskInterval());
                }
            } else {
                if (mScanSettings.getReportDelayMillis() > 0) {
                    synchronized (mScanResults) {
                        // Within one batch window, only the first result for each address is kept;
                        // later ones for the same device are ignored until the next flush clears
                        // the lists.
                        if (!mDevicesInBatch.contains(deviceAddress)) {
                            mScanResults.add(scanResult);
                            mDevicesInBatch.add(deviceAddress);
                        }
                    }
                } else {
                    // No report delay: the result is posted to the client right away.
                    onScanResult(scanResult);
                }
            }
        }

        void handleScanResults(final List<ScanResult> scanResults, final boolean offloadedFilteringSupported) {
            List<ScanResult> listOfScanResults = scanResults;
            // Filters in software unless offloaded filtering is both supported and requested in
            // the settings. A null or empty filter list lets every result through.
            if ((mFilters != null) && !mFilters.isEmpty() && (!offloadedFilteringSupported || !mScanSettings.getUseHardwareFilteringIfSupported())) {
                // Matching results go into a new list, so the caller's list is left unchanged.
                listOfScanResults = new ArrayList<>();
                for (final ScanResult scanResult : scanResults) {
                    if (matches(scanResult)) {
                        listOfScanResults.add(scanResult);
                    }
                }
            }

            onBatchScanResults(listOfScanResults);
        }

        /**
         * Any single matching filter accepts the result. Callers ensure mFilters is non-empty.
         */
        private boolean matches(final ScanResult scanResult) {
            for (final ScanFilter scanFilter : mFilters) {
                if (scanFilter.matches(scanResult)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Reported with callback type 1, all matches.
         */
        private void onScanResult(final ScanResult scanResult) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScanCallback.onScanResult(1, scanResult);
                }
            });
        }

        private void onBatchScanResults(final List<ScanResult> results) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScanCallback.onBatchScanResults(results);
                }
            });
        }

        /**
         * Found reports use type 2 and lost reports type 4, the same bits handleScanResult tests
         * in the settings.
         */
        private void onFoundOrLost(final boolean onFound, final ScanResult scanResult) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onFound) {
                        mScanCallback.onScanResult(2, scanResult);
                    } else {
                        mScanCallback.onScanResult(4, scanResult);
                    }
                }
            });
        }

        /**
         * Lets the platform scanner report a failure for this client; it goes through the outer
         * class so onScanFailed is posted to the main thread.
         */
        void onScanManagerErrorCallback(final int errorCode) {
            BluetoothLeScannerCompat.this.postCallbackError(mScanCallback, errorCode);
        }
    }

    private void postCallbackError(final ScanCallback scanCallback, final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scanCallback.onScanFailed(errorCode);
            }
        });
    }
}
