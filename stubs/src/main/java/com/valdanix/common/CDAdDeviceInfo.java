// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class CDAdDeviceInfo {
    private final Context mContext;

    private CDAdDeviceInfo(Context context) {
        mContext = context;
    }

    public static CDAdDeviceInfo deviceInfo(Context context) {
        return new CDAdDeviceInfo(context);
    }

    /** Language code of the device locale, e.g. "ja". */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** No advertising-id service here: always "". */
    public String getAdid() {
        return "";
    }

    /** Hardware model. */
    public String getHwv() {
        return Build.MODEL;
    }

    /** OS version. */
    public String getOsv() {
        return Build.VERSION.RELEASE;
    }

    /** Screen width in pixels. */
    public int getW() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** Screen height in pixels. */
    public int getH() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
