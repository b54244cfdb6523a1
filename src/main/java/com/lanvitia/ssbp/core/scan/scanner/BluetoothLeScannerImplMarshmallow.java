package com.lanvitia.ssbp.core.scan.scanner;

/**
 * Marshmallow and later: the Lollipop scanner, with the callback type that API 23 adds to the
 * framework settings.
 */
class BluetoothLeScannerImplMarshmallow extends BluetoothLeScannerImplLollipop {

    /**
     * The callback type goes to the framework only when hardware callback types are used;
     * otherwise the wrapper works them out from all matches.
     */
    @Override
    android.bluetooth.le.ScanSettings.Builder newFrameworkSettingsBuilder(final ScanSettings settings) {
        final android.bluetooth.le.ScanSettings.Builder builder =
                super.newFrameworkSettingsBuilder(settings);
        if (settings.getUseHardwareCallbackTypesIfSupported()) {
            builder.setCallbackType(settings.getCallbackType());
        }
        return builder;
    }
}
