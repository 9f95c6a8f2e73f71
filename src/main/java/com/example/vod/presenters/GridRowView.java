package com.example.vod.presenters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.VerticalGridView;

import app.rbmain.tv.R;

import com.example.vod.utils.AndroidUtilities;

/**
 * A vertical LinearLayout that hosts the {@link VerticalGridView} of a grid row.
 */
public final class GridRowView extends LinearLayout {
    public VerticalGridView mGridView;

    /**
     * Constructor for creating a GridRowView.
     * @param context Context of the view.
     */
    public GridRowView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for inflating GridRowView from xml.
     * @param context Context of the view.
     * @param attrs   Layout attributes.
     */
    public GridRowView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Constructor for inflating GridRowView from xml.
     * @param context  Context of the view.
     * @param attrs    Layout attributes.
     * @param defStyle Default style attribute.
     */
    public GridRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.grid_row, this);
        mGridView = findViewById(R.id.row_content);
        // Item size can change between rows, so fixed size is not assumed.
        mGridView.setHasFixedSize(false);
        setOrientation(VERTICAL);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // Aligning to the low edge with zero percents pins the first row of items near the grid
        // top.
        mGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE);
        mGridView.setWindowAlignmentOffsetPercent(0.0f);
        mGridView.setItemAlignmentOffsetPercent(0.0f);
        // The offset lets items sit 16dp above the row header's bottom.
        mGridView.setWindowAlignmentOffset(CustomRowHeader.Companion.getHEIGHT()-AndroidUtilities.dp(16));
    }

    /**
     * Returns the VerticalGridView for displaying this row.
     */
    public VerticalGridView getGridView() {
        return mGridView;
    }
}
