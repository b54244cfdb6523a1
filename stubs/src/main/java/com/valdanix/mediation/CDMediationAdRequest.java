// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.mediation;

/** Only a type here: the custom events read no mediation settings. */
public class CDMediationAdRequest {
}
