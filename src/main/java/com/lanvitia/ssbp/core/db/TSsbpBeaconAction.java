package com.lanvitia.ssbp.core.db;

/**
 * Beacon's actions.
 *
 */
public class TSsbpBeaconAction {
    // Variables
	public Integer _id = -1;
	/**
	 * Fields start as empty strings or 0, never null, until assigned.
	 */
	public String beaconId = "";
	public Integer status = 0;		// 0: none, 1: used (acquired, used)
	public String used = "";
	public String created = "";
    public String updated = "";
}
