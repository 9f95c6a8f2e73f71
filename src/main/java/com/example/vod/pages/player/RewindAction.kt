/*
 * Rewind action that keeps leanback's default construction but replaces its drawables with a
 * single app rewind icon.
 */
package com.example.vod.pages.player

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow
import app.rbmain.tv.R

class RewindAction(context: Context) : PlaybackControlsRow.RewindAction(context) {

    init {
        val drawables = arrayOf(
            ContextCompat.getDrawable(context, R.drawable.ic_player_rewind),
        )
        setDrawables(drawables)
    }
}
