/*
 * Frame layout that reports no overlapping rendering, so alpha changes need no offscreen layer.
 */
package com.example.vod.presenters.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NonOverlappingFrameLayout extends FrameLayout {

    public NonOverlappingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
