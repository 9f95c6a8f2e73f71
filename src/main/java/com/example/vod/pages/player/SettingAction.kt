/*
 * Defines the player's settings button as a single-state multi-action with the id
 * vod_quality_Action.
 */
package com.example.vod.pages.player

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.leanback.widget.PlaybackControlsRow
import app.rbmain.tv.R

class SettingAction(mContext: Context) :
    PlaybackControlsRow.MultiAction(R.id.vod_quality_Action) {

    init {
        val drawables = arrayOfNulls<Drawable>(1)
        // One drawable and one label give the action a single index; !! throws if the icon
        // resource is missing.
        drawables[0] = ContextCompat.getDrawable(mContext, R.drawable.ic_player_settings)!!
        val labels = arrayOf(
            mContext.getString(R.string.settings)
        )
        setDrawables(drawables)
        setLabels(labels)
    }
}
