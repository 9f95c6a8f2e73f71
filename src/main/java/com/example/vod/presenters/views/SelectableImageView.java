package com.example.vod.presenters.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A focusable, clickable icon button; it is selected while it holds focus, so selector drawables
 * show the focused look.
 */
public class SelectableImageView extends AppCompatImageView {

    public SelectableImageView(Context context) {
        this(context, null);
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable so the D-pad can reach it.
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus is copied into the selected state so that selector drawables keyed on
        // state_selected show the focused look.
        setSelected(gainFocus);
    }
}
