// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.common.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class DeviceUtils {

    /** ActivityInfo values: landscape 0, otherwise portrait 1. */
    public static int getScreenOrientation(Context context) {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
