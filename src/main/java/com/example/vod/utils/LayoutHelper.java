/*
 * Converts sizes and margins given in dp into px layout params for FrameLayout and LinearLayout.
 * Every overload passes width and height through size() and margins through dp(). The int-height
 * overloads widen and forward, so callers can pass either type.
 */
package com.example.vod.utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import static com.example.vod.utils.AndroidUtilities.dp;

/** Layout params from sizes and margins in dp; MATCH_PARENT and WRAP_CONTENT pass as they are. */
public class LayoutHelper {
    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Negative values are the MATCH_PARENT (-1) and WRAP_CONTENT (-2) constants and stay as they
     * are; 56 becomes 112 px at density 2, and 0 stays 0.
     */
    private static int size(float size) {
        return size < 0 ? (int) size : dp(size);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float left, float top, float right, float bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        // Margins go straight to dp(), so they are always taken as dp values.
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        return params;
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity, float left, float top, float right, float bottom) {
        return createFrame(width, (float) height, gravity, left, top, right, bottom);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return createFrame(width, (float) height, gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    /**
     * A width or height of 0 with weight 1 shares the parent's leftover space, as the search
     * page's query field does.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height), weight);
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int left, int top, int right, int bottom) {
        // Forwards with weight 0, so the view keeps its own size along the layout's axis.
        return createLinear(width, height, 0, gravity, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height));
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size(width), size(height), weight);
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        // Gravity only, with weight 0 and no margins.
        return createLinear(width, height, 0, gravity);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }
}
