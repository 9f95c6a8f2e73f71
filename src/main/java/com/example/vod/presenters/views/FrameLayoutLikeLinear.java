/*
 * A FrameLayout that places its children in a row, computing each child's width and left margin
 * before the normal frame measure.
 */
package com.example.vod.presenters.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class FrameLayoutLikeLinear extends FrameLayout {
    /**
     * Read by index in onMeasure, so it must never be null. setWeights keeps the given array
     * itself, not a copy.
     */
    public float[] weights = new float[0];

    public FrameLayoutLikeLinear(Context context) {
        super(context);
    }

    public void setWeights(float[] weights) {
        this.weights = weights;
    }

    // Lays children out side by side, each taking its weighted share of the width
    // (children without a weight get an equal share).
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int x = 0;

        for (int i = 0; i < count; i++) {
            // With no weights and 3 children in 900 px, each gets 900 * 1/3 = 300.
            float weight = i < weights.length ? weights[i] : 1f / count;
            View view = getChildAt(i);
            view.getLayoutParams().width = (int) (width * weight);
            ((LayoutParams) view.getLayoutParams()).leftMargin = x;

            // Running offset: in that example the children start at 0, 300 and 600.
            x += view.getLayoutParams().width;
            ((LayoutParams) view.getLayoutParams()).gravity = Gravity.LEFT;
        }
        // Runs last, so FrameLayout measures the children with the widths and margins just
        // written.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
