package com.lanvitia.ssbp.core.scan.scanner;

/**
 * Criteria a scan result must meet. The builder offers no criteria yet, since the callers set
 * none, so every filter is empty and matches every result.
 */
public final class ScanFilter {

    private ScanFilter() {
    }

    /**
     * An empty filter accepts any non-null result.
     */
    public boolean matches(final ScanResult scanResult) {
        return scanResult != null;
    }

    public static final class Builder {

        public ScanFilter build() {
            return new ScanFilter();
        }
    }
}
