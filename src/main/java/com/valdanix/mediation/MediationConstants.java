/*
 * Holds the string keys used to look up mediation parameters (publisher, placement and SDK id) in
 * extras maps.
 */
package com.valdanix.mediation;

public class MediationConstants {

    /**Mediation Parameters*/
    public static final String PUBLISHER_ID = "publisherId";
    public static final String PLACEMENT_ID = "placementId";
    public static final String SDK_ID = "sdkId";
}
