/*
 * Shows a movie card for a VodMediaEntity with a title, duration, like percentage and a picture
 * chosen by the card's shape. Sizes are fixed per presenter when the view is created. Binding
 * fills the text fields through NumberUtils.toPersian and starts a Glide load. Unbinding sets the
 * main image to null so recycled cards hold no drawable.
 */
package com.example.vod.presenters

import android.util.Log
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.rbmain.tv.R
import com.example.vod.utils.GlideHelper
import com.example.vod.utils.NumberUtils
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.utils.toReadableTime

/**
 * Presenter for movie card.
 */
open class MovieCardPresenter(val widthPx: Int, val heightPx: Int) : Presenter() {

    companion object {
        const val TAG = "MovieCardPresenter"
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        Log.d(TAG, "onCreateViewHolder")

        val cardView = MovieCardView(parent.context).apply {
            setMainImageDimensions(widthPx, heightPx)
            isFocusable = true
            isFocusableInTouchMode = true
            layoutParams =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val cardView = viewHolder.view as MovieCardView
        // Items that are not a VodMediaEntity skip binding and leave the card as it was.
        val videoItem = (item as? VodMediaEntity)
        videoItem?.let { media ->
            cardView.apply {
                setCardType(false)
                prepareViewForMedia()
                // Landscape cards, where width is greater than height, load coverString, and
                // square or portrait cards load posterUrl.
                val url = if (widthPx > heightPx) media.coverString else media.posterUrl
                setTitleText(NumberUtils.toPersian(media.name))
                // A null duration skips setDurationText entirely. Otherwise the value is
                // multiplied by 1000 before toReadableTime, so 90 becomes 90000.
                media.mediaDuration?.let {
                    setDurationText(NumberUtils.toPersian(it.toLong().times(1000).toReadableTime()))
                }
                setRateText(NumberUtils.toPersian(media.likePercent))
                cardView.let { card ->
                    viewHolder.view.context.let {
                        GlideHelper.load(
                            it, card.mainImage,
                            url,
                            placeholder = R.drawable.bg_rounded_rect_grey
                        )
                    }
                }

            }
        }

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        Log.d(TAG, "onUnbindViewHolder")
        val cardView = viewHolder.view as MovieCardView
        // Remove references to images so that the garbage collector can free up memory
        cardView.setMainImage(null)
    }
}
