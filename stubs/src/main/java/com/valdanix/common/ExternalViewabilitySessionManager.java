// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.common;

/** Only a type here: the stand-in measures no viewability. */
public class ExternalViewabilitySessionManager {
}
