/*
 * Plain holder of app settings and a device id, with empty strings and every use flag false until
 * assigned, and no validation of either.
 */
package com.lanvitia.ssbp.core.model;

public class TSsbpApp {
    public String appId = "";
    public String appName = "";
    public String appKey = "";
    public String secretKey = "";
    public String host = "";
    public String deviceId = "";
    public boolean useBeaconLog = false;
    public boolean useOfferLog = false;
    public boolean useNotification = false;
    public boolean useAdsLog = false;
    public boolean useLaunchLog = false;
    public String csvBeacons = "";

}
