// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.network.response;

public class AdResponse {

    public enum CDAdType {
        CDAdTypeBanner,
        CDAdTypeText,
        CDAdTypePopup
    }
}
