/*
 * Vertical grid presenter without focus zoom whose column count and spacing can follow a target
 * card width. padding is read only in createGridViewHolder, so the init block and setPadding
 * affect only grids created after them.
 */
package com.example.vod.presenters

import android.view.ViewGroup
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.VerticalGridPresenter
import androidx.recyclerview.widget.RecyclerView
import com.example.vod.utils.AndroidUtilities

class CustomVerticalGridPresenter(columnsWidth: Float?, val scrollListener: RecyclerView.OnScrollListener?) :
    VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_NONE, false) {

    @JvmField
    var padding: Int = AndroidUtilities.dp(8)

    init {
        columnsWidth?.let {
            // Padding is five percent of the calculated card size, so 200 gives 10. Without
            // columnsWidth, padding stays dp(8) and the column count is not set here.
            padding = (0.05f * AndroidUtilities.calculateSize(it)).toInt()
            numberOfColumns = AndroidUtilities.calculateColumnInGrid(
                AndroidUtilities.calculateSize(it),
                padding
            )
        }
    }

    fun setPadding(padding: Int) {
        this.padding = padding
    }

    override fun createGridViewHolder(parent: ViewGroup): ViewHolder {
        return super.createGridViewHolder(parent).apply {
            // Top and bottom insets are fixed at dp(110) and dp(48), and padding is used for the
            // sides and for the spacing between cards.
            gridView.setPadding(
                padding,
                AndroidUtilities.dp(110),
                padding,
                AndroidUtilities.dp(48)
            )
            gridView.setVerticalSpacing(padding)
            gridView.setHorizontalSpacing(padding)
            scrollListener?.let { gridView.addOnScrollListener(scrollListener) }
        }
    }
}
