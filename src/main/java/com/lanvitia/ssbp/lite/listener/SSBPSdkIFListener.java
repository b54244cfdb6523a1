/*
 * Callbacks reporting a master-data check result and added offers, with flags for notification,
 * badge and web view.
 */
package com.lanvitia.ssbp.lite.listener;

import com.lanvitia.ssbp.core.db.TSsbpOffer;

public interface SSBPSdkIFListener {
	void ssbpSdkIFCheckMaster(boolean checkMaster);
	void ssbpSdkIFAddOffer(TSsbpOffer offer);
	void ssbpSdkIFAddOfferNotification(TSsbpOffer offer, boolean isNotification, boolean isBadge, boolean isWebView);
}
