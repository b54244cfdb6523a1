/*
 * Plain holder for one ad's fields. Every field is a string that starts empty, and the start and
 * end times are marked as UTC.
 */
package com.lanvitia.ssbp.core.db;

/**
 * All ads.
 *
 */
public class TSsbpAds
{
    // Variables
    public String adsId = "";
	public String adsName = "";
	public String adsAction = "";

    public String adsStartAt = "";	// UTC
    public String adsEndAt = "";	// UTC
	public String adsTitle = "";
    public String adsBody = "";
    public String adsLink = "";
    public String adsHtml = "";
	public String adsSize = "";

    public String adsLP = "";		// Landing Page
}
