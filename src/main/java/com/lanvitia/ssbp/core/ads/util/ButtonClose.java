/*
 * Builds a round, dark close-button drawable whose look follows the view's state. The constructor
 * makes a normal stack and a pressed stack of layers and registers both as states. Each stack is a
 * darker oval underlay, a filled oval, and the platform close icon on top. The pressed fill is
 * lightened from the base color by getLightColor. Each underlay is darkened from its own fill by
 * getDarktColor. dpToPixels reads the context field, so the constructor assigns that field before
 * any helper call.
 */
package com.lanvitia.ssbp.core.ads.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ButtonClose extends StateListDrawable {
    private Context context;

    public ButtonClose(Context context) {
        try{
            int colorBackground = Color.parseColor("#313131");
            this.context = context;

            int state_focused = android.R.attr.state_focused;
            int state_pressed = android.R.attr.state_pressed;

            GradientDrawable buttonPressedBack = new GradientDrawable();
            // With percent 0.2, each channel of #313131 (49) becomes 49 × 0.8 + 0.2 × 255 ≈ 90, so
            // the pressed fill is a lighter gray than the normal one.
            int colorPressed = getLightColor(colorBackground, (float)0.2);
            buttonPressedBack.setColor(colorPressed);
            buttonPressedBack.setShape(GradientDrawable.OVAL);
            buttonPressedBack.setCornerRadius(dpToPixels((float)4));

            GradientDrawable shadowPressedback = new GradientDrawable();
            // Scaling 90 by 0.9 gives 81 per channel for the pressed underlay; the normal underlay
            // below gets 49 × 0.9 ≈ 44.
            int pressedDarkColor = getDarktColor(colorPressed, (float)0.9);
            shadowPressedback.setColor(pressedDarkColor);
            shadowPressedback.setShape(GradientDrawable.OVAL);
            shadowPressedback.setCornerRadius(dpToPixels((float)4));

            GradientDrawable buttonNormalBack = new GradientDrawable();
            buttonNormalBack.setColor(colorBackground);
            buttonNormalBack.setShape(GradientDrawable.OVAL);
            buttonNormalBack.setCornerRadius(dpToPixels((float)4));

            GradientDrawable shadowNormalback = new GradientDrawable();
            int normalDarkColor = getDarktColor(colorBackground, (float)0.9);
            shadowNormalback.setColor(normalDarkColor);
            shadowNormalback.setShape(GradientDrawable.OVAL);
            shadowNormalback.setCornerRadius(dpToPixels((float)4));

            // The same icon Drawable instance becomes the top layer of both stacks below.
            Drawable symbolDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

            LayerDrawable drawablePressed = new LayerDrawable( new Drawable[] {
                    shadowPressedback,
                    buttonPressedBack,
                    symbolDrawable
            });
            LayerDrawable drawableNormal = new LayerDrawable( new Drawable[] {
                    shadowNormalback,
                    buttonNormalBack,
                    symbolDrawable
            });


            // A StateListDrawable shows the first entry whose spec matches the current state, and
            // a negative attribute requires that state to be absent. With these three entries a
            // focused view always shows the pressed stack, and only an unfocused, unpressed view
            // shows the normal one.
            this.addState(new int[] { -state_focused, state_pressed }, drawablePressed);
            this.addState(new int[] { state_focused }, drawablePressed);
            this.addState(new int[] { -state_focused, -state_pressed }, drawableNormal);
        }catch (Exception e){
            // Any failure is printed, and the drawable keeps only the states added before it.
            e.printStackTrace();
        }
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics of the stored
     * context, so it needs context to be set first.
     */
    private float dpToPixels(Float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * Moves each channel toward 255 by percent, as c × (1 − percent) + 255 × percent, and keeps
     * alpha. A percent outside 0..1 falls back to 0.5.
     */
    private int getLightColor(int color, float percent) {
        if (percent < 0 || percent > 1){
            percent = (float)0.5;
        }
        int red = (int) ((Color.red(color) * (1 - percent) / 255 + percent) * 255);
        int green = (int) ((Color.green(color) * (1 - percent) / 255 + percent) * 255);
        int blue = (int) ((Color.blue(color) * (1 - percent) / 255 + percent) * 255);
        int alpha = Color.alpha(color);
        return Color.argb( alpha, red, green, blue);
    }

    /**
     * Scales each RGB channel by percent, so 1 keeps the color and 0 gives black, and keeps alpha.
     * A percent outside 0..1 falls back to 0.5.
     */
    private int getDarktColor(int color, float percent) {
        if (percent < 0 || percent > 1){
            percent = (float)0.5;
        }
        int red = (int) (Color.red(color) * (percent));
        int green = (int) (Color.green(color) * percent);
        int blue = (int) (Color.blue(color) * percent);

        int alpha = Color.alpha(color);

        red = Math.max(red, 0);
        green = Math.max(green, 0);
        blue = Math.max(blue, 0);
        return Color.argb(alpha, red, green, blue);
    }

}
