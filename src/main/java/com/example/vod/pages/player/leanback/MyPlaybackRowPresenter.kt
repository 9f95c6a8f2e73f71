package com.example.vod.pages.player.leanback

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackTransportRowPresenter
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.SeekBar
import app.rbmain.tv.R
import com.example.vod.pages.player.MyCustomDescriptionPresenter
import com.example.vod.pages.player.OnProgressBarClickListener

/**
 * leanback's transport row (title and subtitle, progress, primary and secondary actions, seek
 * thumbnails) with a listener for clicks on the progress bar and a callback that hides or shows
 * the main (play/pause) control.
 */
class MyPlaybackRowPresenter : PlaybackTransportRowPresenter() {
    interface MainControlCallback {
        fun onShowOrHideControl(show: Boolean)
    }

    /** When set, a click on the progress bar seeks to the position it shows instead of toggling play. */
    var onProgressBarClickListener: OnProgressBarClickListener? = null

    /** Set once the row's view exists. */
    var mainControlCallback: MainControlCallback? = null
        private set

    init {
        setDescriptionPresenter(MyCustomDescriptionPresenter())
    }

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val vh = super.createRowViewHolder(parent)
        // A view in leanback's transport row layout; each new view holder replaces the callback,
        // so it drives the latest row.
        val mainControls = vh.view.findViewById<View>(R.id.controls_dock)
        mainControlCallback = object : MainControlCallback {
            override fun onShowOrHideControl(show: Boolean) {
                // INVISIBLE keeps the dock's space, so the rest of the row does not move.
                mainControls.visibility = if (show) View.VISIBLE else View.INVISIBLE
            }
        }
        return vh
    }

    override fun onProgressBarClicked(vh: ViewHolder?) {
        // With no listener, leanback's own click handling runs.
        val listener = onProgressBarClickListener ?: return super.onProgressBarClicked(vh)
        // A click is ignored when there is no progress bar or the row is not a
        // PlaybackControlsRow.
        val bar = vh?.view?.findViewById<SeekBar>(R.id.playback_progress) ?: return
        val row = vh.row as? PlaybackControlsRow ?: return
        // Position = progress / max × duration, in double so it is not rounded down to 0. Example:
        // 250 of 1000 on 600000 ms gives 150000 ms. A max of 0 is skipped.
        if (bar.max > 0) listener.onProgressClicked((bar.progress.toDouble() / bar.max * row.duration).toLong())
    }
}
