/*
 * Leanback presenter that shows the playback glue's title and subtitle as two right-aligned white
 * text lines stacked vertically. Each view holder wraps a new VideoDescriptionView, and binding
 * copies the glue's current title and subtitle into it.
 */
package com.example.vod.pages.player

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.example.vod.utils.LayoutHelper
import com.example.vod.utils.ViewHelper

class MyCustomDescriptionPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        return ViewHolder(VideoDescriptionView(parent?.context))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        (viewHolder?.view as? VideoDescriptionView)?.let {
            // The item must be a BasicTransportControlsGlue; any other non-null item throws
            // ClassCastException here.
            it.tvTitle.text = (item as BasicTransportControlsGlue).title
            it.tvDescription.text = item.subtitle
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

    inner class VideoDescriptionView(
        context: Context?,
    ) : LinearLayout(context) {
        /**
         * The title uses size 18 with the flag true and the description size 15 with false, as
         * defined by ViewHelper.
         */
        val tvTitle: TextView = ViewHelper.createTextViewWhite(context, 18, true)
        val tvDescription: TextView = ViewHelper.createTextViewWhite(context, 15, false)
        init {
            orientation = LinearLayout.VERTICAL
            addView(tvTitle, LayoutHelper.createLinear(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT,
            ))
            addView(tvDescription, LayoutHelper.createLinear(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT,
            ))
        }
    }
}
