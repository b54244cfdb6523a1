/*
 * Two placement kinds whose script name is the lowercase enum name, e.g. "interstitial".
 */
package com.valdanix.spark;

import java.util.Locale;

public enum PlacementType {
    INLINE,
    INTERSTITIAL;

    String toJavascriptString() {
        return this.toString().toLowerCase(Locale.US);
    }
}
