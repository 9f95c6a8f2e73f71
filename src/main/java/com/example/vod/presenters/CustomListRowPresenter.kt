/*
 * Row presenter with large focus zoom that can report horizontal scrolling in each row and turns
 * off the select-level overlay for cast cards. When a scroll listener is given, every bind
 * replaces the row grid's scroll listeners with one that passes the RecyclerView and the row's
 * customId to it.
 */
package com.example.vod.presenters

import android.graphics.Color
import android.view.View
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ShadowOverlayContainer
import androidx.leanback.widget.ShadowOverlayHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.vod.utils.CustomListRow

open class CustomListRowPresenter(val scrollListener: ((RecyclerView, String) -> Any)?) :
    ListRowPresenter(FocusHighlight.ZOOM_FACTOR_LARGE) {

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
        super.onBindRowViewHolder(holder, item)
        scrollListener?.let { listener ->
            val listRowViewHolder = holder as ListRowPresenter.ViewHolder
            listRowViewHolder.gridView.apply {
                // Row view holders are recycled, so old listeners are removed first. Without this,
                // a reused grid would also report scrolls for every row it showed before, because
                // each old listener holds its own item.
                clearOnScrollListeners()
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val customListRow = item as? CustomListRow
                        // Rows that are not a CustomListRow report an empty id.
                        listener.invoke(recyclerView, customListRow?.customId ?: "")
                    }
                })
            }

        }

    }

    override fun applySelectLevelToChild(holder: ViewHolder?, view: View?) {
        // Cast cards get a transparent overlay instead of the dimming the superclass applies by
        // select level.
        if ((view as? ShadowOverlayContainer)?.wrappedView is CastCardView) {
            // Disable Leanback's default focus effect
            (view as ShadowOverlayContainer).setOverlayColor(Color.TRANSPARENT)
        } else {
            super.applySelectLevelToChild(holder, view)
        }
    }

    override fun createShadowOverlayOptions(): ShadowOverlayHelper.Options {
        val options = ShadowOverlayHelper.Options()
        options.roundedCornerRadius
        return options
    }
}
