/*
 * Callbacks a beacon scanner raises: permission needed, rationale, granted and rejected; no BLE
 * and not enabled; GPS setting confirmation and recovery with a code; changed regions with staying
 * beacons; and campaign offers pushed to the app.
 */
package com.lanvitia.ssbp.lite.listener;

import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;

import java.util.List;

public interface SSBPSdkIFScannerListener {
    void ssbpScannerNeedPermissionRequest();

    void ssbpScannerNeedRequestPermissionRationale();

    void ssbpScannerDidPermissionGranted();

    void ssbpScannerDidPermissionRejected();

    void ssbpScannerDidNotBLE();

    void ssbpScannerDidNotEnabled();

    void ssbpScannerConfirmSettingGPS();

    void ssbpScannerConfirmUserRecoverGPS(Integer code);

    void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regionList, List<TSsbpBeacon> staying);

    void ssbpScannerPushCampaign(List<SSBPOffer> ssbpOfferList);
}
