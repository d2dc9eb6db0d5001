/*
 * Gives a TextView a new background with a 1 px black border, 3 px corners and a fully transparent
 * fill.
 */
package com.privomex.parking;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

/**
 * Rounded, thin-bordered background for the popup buttons.
 */
public class RoundBackgrounds {

    public static void applyRoundStyle(TextView view) {
        GradientDrawable d = new GradientDrawable();
        d.setStroke(1, Color.parseColor("#FF000000"));
        d.setCornerRadius(3.0f);
        d.setColor(Color.parseColor("#00FFFFFF"));
        // A new drawable is made on each call, so no two views share one.
        view.setBackgroundDrawable(d);
    }
}
