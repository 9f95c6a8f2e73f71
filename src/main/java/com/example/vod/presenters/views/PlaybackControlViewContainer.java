/*
 * Holds playback title and controls views inflated from layouts, title full-size and controls
 * pinned to the bottom. Its height is forced from the parent's current height.
 */
package com.example.vod.presenters.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.leanback.widget.BrowseFrameLayout;

import app.rbmain.tv.R;

import com.example.vod.utils.LayoutHelper;

public class PlaybackControlViewContainer extends BrowseFrameLayout {

    public PlaybackControlViewContainer(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so the LayoutHelper params passed to addView below are the
        // ones used.
        View controlsView = inflater.inflate(R.layout.playback_control_layout, this, false);
        View titleView = inflater.inflate(R.layout.playback_title_layout, this, false);

        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Added after the title, so the controls draw on top of it, with a bottom margin of 20 in
        // LayoutHelper units.
        addView(controlsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 0, 20));

        setOnFocusSearchListener(new OnFocusSearchListener() {
            @Override
            public View onFocusSearch(View focused, int direction) {
                // Returning null leaves focus search to the default behaviour.
                return null;
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always exactly the parent's last laid-out height minus this view's bottom
        // padding, whatever spec is passed in. The parent must be a View, and before its first
        // layout the height is 0.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        ((View) getParent()).getHeight()
                                - getPaddingBottom(),
                        MeasureSpec.EXACTLY));
    }
}
