package com.lanvitia.ssbp.core.scan.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * One received advertisement: the sender, its parsed record, the signal strength and when it was
 * heard (elapsed realtime in nanoseconds).
 */
public final class ScanResult {

    private final BluetoothDevice mDevice;
    private final ScanRecord mScanRecord;
    private final int mRssi;
    private final long mTimestampNanos;

    public ScanResult(final BluetoothDevice device, final ScanRecord scanRecord, final int rssi,
                      final long timestampNanos) {
        mDevice = device;
        mScanRecord = scanRecord;
        mRssi = rssi;
        mTimestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Null when the advertisement carried no record.
     */
    public ScanRecord getScanRecord() {
        return mScanRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    @Override
    public String toString() {
        return "ScanResult{device=" + mDevice + ", rssi=" + mRssi + ", timestampNanos="
                + mTimestampNanos + "}";
    }
}
