/*
 * Builds and fills cast cards for Leanback rows. onCreateViewHolder makes a focusable CastCardView
 * with zero margins. onBindViewHolder copies a VodCastEntity's name and role into it, sizes its
 * image to the fixed CARD_WIDTH by CARD_HEIGHT and starts a circular Glide load with a cast
 * placeholder. onUnbindViewHolder drops the drawable when the view is recycled.
 */
package com.example.vod.presenters

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.rbmain.tv.R
import com.example.vod.utils.GlideHelper
import com.example.vod.vod.domain.model.VodCastEntity

/**
 * Presenter for cast (actor) card.
 */
class ActorCardPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = CastCardView(parent.context).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            layoutParams =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    setMargins(0, 0, 0, 0)
                }
        }

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // Any item that is not a VodCastEntity throws ClassCastException here.
        // CardPresenterSelector returns this presenter only for such items, and only when none of
        // its flag branches is checked first.
        val vodCast = item as VodCastEntity
        val cardView = viewHolder.view as CastCardView

        cardView.apply {
            setTitleText(vodCast.castName ?: "")  // Set to an empty string if null
            setRoleText(vodCast.role ?: "")       // Set to an empty string if null
            setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT)
        }


        viewHolder.view.context.let {
            GlideHelper.loadCircle(
                it, cardView.mainImage,
                vodCast.imageUrl,
                placeholderImage = R.drawable.ic_cast_place_holder
            )

        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val cardView = viewHolder.view as CastCardView
        // Remove references to images so that the garbage collector can free up memory
        cardView.mainImage.setImageDrawable(null)
    }

    companion object {
        /**
         * This fixed size is used for every cast image and does not depend on the selector's width
         * and height.
         */
        const val CARD_WIDTH = 176
        const val CARD_HEIGHT = 313
    }
}
