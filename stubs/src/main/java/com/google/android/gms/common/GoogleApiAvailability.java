// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static int resultCode = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Test hook: the code isGooglePlayServicesAvailable answers (and connect() fails with); SUCCESS by default. */
    public static void setResultCodeForTest(int code) {
        resultCode = code;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return resultCode;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED || errorCode == ConnectionResult.SERVICE_INVALID;
    }
}
