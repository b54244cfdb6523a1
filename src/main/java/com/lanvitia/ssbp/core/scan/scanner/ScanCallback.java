package com.lanvitia.ssbp.core.scan.scanner;

import java.util.List;

/**
 * Receives the results of a scan started through BluetoothLeScannerCompat. Every method is called
 * on the main thread.
 */
public abstract class ScanCallback {

    /**
     * One advertisement. The callback type is 1 for all matches, 2 for a first match and 4 for a
     * lost match.
     */
    public void onScanResult(final int callbackType, final ScanResult result) {
    }

    /**
     * The results collected in one report-delay window, used when the report delay is positive.
     */
    public void onBatchScanResults(final List<ScanResult> results) {
    }

    /**
     * The scan could not be started. The error code is the one the framework scanner reported.
     */
    public void onScanFailed(final int errorCode) {
    }
}
