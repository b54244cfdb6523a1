// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.common;

public class CDAdConstants {

    public enum StretchType {
        STRETCH_TYPE_ASPECT_FIT
    }
}
