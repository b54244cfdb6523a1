// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.ads;

import android.view.View;

public class AdViewController {

    /** The stand-in lays out no ad views, so there is nothing to size. */
    public static void setShouldHonorServerDimensions(View view) {
    }
}
