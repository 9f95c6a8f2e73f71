package com.example.vod.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Centres a row whose items, spacingPx apart, are narrower than the row: the first item gets the
 * free space's half before it. The offset is worked out once; reset() forgets it for another row.
 */
class CenterRecyclerViewDecoration(private val spacingPx: Int) : RecyclerView.ItemDecoration() {
    private var startOffset = -1

    fun reset() {
        startOffset = -1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the first item gets an offset. A row of zero width is not laid out yet, so nothing
        // is cached.
        if (parent.getChildAdapterPosition(view) != 0 || parent.width == 0) return
        if (startOffset < 0) {
            // An unmeasured item is measured unconstrained; every item is taken to be as wide as
            // the first.
            if (view.measuredWidth == 0) view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            val count = state.itemCount
            // For example, width 1000, 3 items of 200 and spacing 20 give (1000 - 600 - 40) / 2 =
            // 180. The offset is never negative.
            startOffset = maxOf(0, (parent.width - count * view.measuredWidth - (count - 1) * spacingPx) / 2)
        }
        // In RTL the start of the row is its right side.
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) outRect.right = startOffset else outRect.left = startOffset
    }
}
