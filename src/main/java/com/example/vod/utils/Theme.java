/*
 * Static factories for GradientDrawable shapes in a given colour, plus a bold typeface built from
 * the regular asset font that AndroidUtilities loads and caches.
 */
package com.example.vod.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The app's drawables and bold typeface. Radii and sizes are in px. */
public class Theme {
    public static Drawable createRoundRectDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createRoundRectGray(int radius) {
        return createRoundRectDrawable(radius, Color.DKGRAY);
    }

    public static Drawable createCircleDrawable(int size, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // Sets the intrinsic size, so a view that wraps its content draws the circle size px
        // across.
        drawable.setSize(size, size);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createGradientRectangleDrawable(GradientDrawable.Orientation orientation, int[] colors) {
        return new GradientDrawable(orientation, colors);
    }

    public static Typeface getHomePageTypeFaceBold() {
        // Asks for the BOLD style of the regular face, so the bold comes from that one font, not
        // from a separate bold file.
        return Typeface.create(AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf"), Typeface.BOLD);
    }
}
