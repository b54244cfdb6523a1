package com.lanvitia.ssbp.core.scan.scanner;

/**
 * Settings of one scan. Only the scan mode, the report delay and the batching flag can be set;
 * the rest keep their defaults: callback type 1 (all matches), hardware filtering and hardware
 * callback types used if supported, and a 10 s match-lost timeout checked every 10 s.
 */
public final class ScanSettings {

    private final int mScanMode;
    private final int mCallbackType;
    private final long mReportDelayMillis;
    private final boolean mUseHardwareBatchingIfSupported;
    private final boolean mUseHardwareFilteringIfSupported;
    private final boolean mUseHardwareCallbackTypesIfSupported;
    // Nanoseconds, compared with ScanResult timestamps.
    private final long mMatchLostDeviceTimeout;
    // Milliseconds, used as a handler delay.
    private final long mMatchLostTaskInterval;

    private ScanSettings(final int scanMode, final long reportDelayMillis,
                         final boolean useHardwareBatchingIfSupported) {
        mScanMode = scanMode;
        // callback type 1: all matches
        mCallbackType = 1;
        mReportDelayMillis = reportDelayMillis;
        mUseHardwareBatchingIfSupported = useHardwareBatchingIfSupported;
        mUseHardwareFilteringIfSupported = true;
        mUseHardwareCallbackTypesIfSupported = true;
        mMatchLostDeviceTimeout = 10_000_000_000L;
        mMatchLostTaskInterval = 10_000L;
    }

    public int getScanMode() {
        return mScanMode;
    }

    public int getCallbackType() {
        return mCallbackType;
    }

    public long getReportDelayMillis() {
        return mReportDelayMillis;
    }

    public boolean getUseHardwareBatchingIfSupported() {
        return mUseHardwareBatchingIfSupported;
    }

    public boolean getUseHardwareFilteringIfSupported() {
        return mUseHardwareFilteringIfSupported;
    }

    public boolean getUseHardwareCallbackTypesIfSupported() {
        return mUseHardwareCallbackTypesIfSupported;
    }

    public long getMatchLostDeviceTimeout() {
        return mMatchLostDeviceTimeout;
    }

    public long getMatchLostTaskInterval() {
        return mMatchLostTaskInterval;
    }

    public static final class Builder {

        // scan mode 0: low power
        private int mScanMode = 0;
        private long mReportDelayMillis = 0;
        private boolean mUseHardwareBatchingIfSupported = true;

        /**
         * -1 opportunistic, 0 low power, 1 balanced, 2 low latency, as in the framework.
         *
         * @throws IllegalArgumentException If {@code scanMode} is out of that range.
         */
        public Builder setScanMode(final int scanMode) {
            if (scanMode < -1 || scanMode > 2) {
                throw new IllegalArgumentException("invalid scan mode " + scanMode);
            }
            mScanMode = scanMode;
            return this;
        }

        /**
         * A positive delay delivers results in batches through onBatchScanResults; 0 delivers
         * each result as it arrives.
         *
         * @throws IllegalArgumentException If {@code reportDelayMillis} is negative.
         */
        public Builder setReportDelay(final long reportDelayMillis) {
            if (reportDelayMillis < 0) {
                throw new IllegalArgumentException("reportDelay must be >= 0");
            }
            mReportDelayMillis = reportDelayMillis;
            return this;
        }

        public Builder setUseHardwareBatchingIfSupported(final boolean use) {
            mUseHardwareBatchingIfSupported = use;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(mScanMode, mReportDelayMillis, mUseHardwareBatchingIfSupported);
        }
    }
}
