/*
 * Play/pause action that uses the app's own icons. The array puts play first and pause second,
 * matching PlayPauseAction's play and pause indices.
 */
package com.example.vod.pages.player

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow
import app.rbmain.tv.R

class CustomPlayPauseAction(mContext: Context): PlaybackControlsRow.PlayPauseAction(mContext) {

    init {
        // The !! makes construction throw if either drawable cannot be loaded.
        val drawables = arrayOf(
            ContextCompat.getDrawable(mContext, R.drawable.ic_player_play)!!,
            ContextCompat.getDrawable(mContext, R.drawable.ic_player_pause)!!,
        )
        setDrawables(drawables)
    }

    override fun setDrawables(drawables: Array<Drawable>?) {
        super.setDrawables(drawables)
    }

}
