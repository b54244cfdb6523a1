/*
 * A GradientDrawable preset as a white rectangle with a light gray stroke 2 pixels wide, for use
 * as an ad background.
 */
package com.lanvitia.ssbp.core.ads.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class AdsBackgroud extends GradientDrawable {

    public AdsBackgroud() {
        try {
            setShape(GradientDrawable.RECTANGLE);
            setStroke(2, Color.rgb(228, 228, 228));    //#E4E4E4
            setColor(Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }
}
