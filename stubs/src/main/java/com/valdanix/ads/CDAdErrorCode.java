// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.ads;

public enum CDAdErrorCode {
    NETWORK_INVALID_STATE,
    VPAID_SOURCE_URL_ERROR
}
