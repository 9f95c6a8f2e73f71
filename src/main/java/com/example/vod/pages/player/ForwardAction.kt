/*
 * Fast-forward action created with four speed steps, then given a single app icon in place of the
 * default drawables.
 */
package com.example.vod.pages.player

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow
import app.rbmain.tv.R

class ForwardAction(context: Context) : PlaybackControlsRow.FastForwardAction(context, 4) {

    init {
        val drawables = arrayOf(
            ContextCompat.getDrawable(context, R.drawable.ic_player_forward),
        )
        setDrawables(drawables)
    }
}
