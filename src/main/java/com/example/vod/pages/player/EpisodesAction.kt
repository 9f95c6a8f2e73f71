/*
 * Single-state multi action for the episodes button, identified by R.id.vod_episodes_action, with
 * one icon and one label.
 */
package com.example.vod.pages.player

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow
import app.rbmain.tv.R

class EpisodesAction(context: Context) : PlaybackControlsRow.MultiAction(R.id.vod_episodes_action) {
    init {
        val drawables = arrayOf<Drawable>(
            ContextCompat.getDrawable(context, R.drawable.ic_player_episodes)!!
        )
        // One label to pair with the single drawable; the text comes from the settings string
        // resource.
        val labels = arrayOf(context.getString(R.string.settings))
        setDrawables(drawables)
        setLabels(labels)
    }

}
