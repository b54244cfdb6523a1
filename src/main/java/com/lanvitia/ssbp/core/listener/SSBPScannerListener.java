/*
 * Callback set that a scanner reports to, with one method for each kind of outcome. Hit methods
 * deliver stored beacon rows, beacon infos or offer models, either alone or paired with the
 * beacon, geofence id or uuid/major/minor strings that produced them. Change methods pass region
 * infos, and one of them also passes the current beacon rows. The remaining methods signal master
 * checks and permission, Bluetooth, GPS and location state, and carry at most a flag, an integer
 * type or a message.
 */
package com.lanvitia.ssbp.core.listener;

import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.model.SSBPBeaconInfo;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;

import java.util.List;

public interface SSBPScannerListener {

    void ssbpScannerCheckMaster();

    void ssbpScannerHitBeacon(TSsbpBeacon beacon);

    void ssbpScannerHitBeacons(List<TSsbpBeacon> beacons);

    void ssbpScannerHitOffers(List<SSBPOffer> offers);

    void ssbpScannerHitBeaconOffers(List<SSBPOffer> offers, TSsbpBeacon beacon);

    void ssbpScannerHitBeaconInfos(List<SSBPBeaconInfo> infos, String uuid, String major, String minor);

    void ssbpScannerHitRoute(List<String> regions);

    void ssbpScannerHitGeofence(String geofenceId, String geofenceMessage);

    void ssbpScannerHitGeofenceOffers(List<SSBPOffer> offers, String geofenceId);

    void ssbpScannerPushCampaign(List<SSBPOffer> offers);

    public void ssbpScannerNeedRequestPermission();

    public void ssbpScannerNeedRequestPermissionRationale();

    public void ssbpScannerDidPermissionGranted();

    public void ssbpScannerDidPermissionRejected();

    public void ssbpScannerDidNotBLE();

    public void ssbpScannerDidNotEnabled();

    void ssbpScannerConfirmSettingGPS();

    void ssbpScannerConfirmUserRecoverGPS(Integer type);

    void ssbpScannerLocation(boolean state);

    void ssbpScannerDidFinishHeading();

    void ssbpScannerDidMessage(String major, String minor, String message);

    void ssbpScannerChangeNearest(String beaconId);

    void ssbpScannerChangeBeacon(SSBPRegionInfo regionInfo);

    void ssbpScannerChangeBeacons(List<SSBPRegionInfo> changeInfos, List<TSsbpBeacon> currentInfos);

    void ssbpScannerGetUuid(List<String> uuidList);
}
