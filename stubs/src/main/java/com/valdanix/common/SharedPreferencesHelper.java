// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.common;

import android.content.Context;

public class SharedPreferencesHelper {
    /** The preferences file the stand-in reads. */
    public static final String PREFERENCES_NAME = "cdad_preferences";

    public static String getStringFromSharedPreferences(String key, String defaultValue, Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
