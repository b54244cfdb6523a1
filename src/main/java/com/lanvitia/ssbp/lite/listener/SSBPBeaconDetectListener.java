/*
 * Single callback a scanner uses to report changed regions together with the beacons listed as
 * staying.
 */
package com.lanvitia.ssbp.lite.listener;

import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.model.SSBPRegionInfo;

import java.util.List;

public interface SSBPBeaconDetectListener {
	void ssbpScannerChangeBeacons(List<SSBPRegionInfo> regionList, List<TSsbpBeacon> staying);
}
