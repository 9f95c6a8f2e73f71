/*
 * Shows a TV channel card for a VodMediaEntity, with a main picture and a circular logo. The image
 * size is fixed per presenter when the view is created, and the same widthPx and heightPx also
 * decide, at bind time, which picture URL to load. Unbinding clears both images so recycled cards
 * hold no drawables.
 */
package com.example.vod.presenters

import android.util.Log
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.rbmain.tv.R
import com.example.vod.utils.GlideHelper
import com.example.vod.utils.NumberUtils
import com.example.vod.vod.domain.model.output.VodMediaEntity

open class ChannelCardPresenter(val widthPx: Int, val heightPx: Int) : Presenter() {

    companion object {
        const val TAG = "ChannelCardPresenter"
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        Log.d(TAG, "onCreateViewHolder")

        val cardView = ChannelCardView(parent.context).apply {
            setMainImageDimensions(widthPx, heightPx)
            isFocusable = true
            isFocusableInTouchMode = true
            layoutParams =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val cardView = viewHolder.view as ChannelCardView
        // Items that are not a VodMediaEntity are ignored, and the card stays unchanged.
        val channelItem = item as? VodMediaEntity

        channelItem?.let { media ->
            cardView.apply {
                setCardType(false)
                prepareViewForMedia()
                // A landscape card uses the cover image, and any other shape, square included,
                // uses the poster. For example, 300 by 170 loads coverString, while 170 by 300 or
                // 200 by 200 loads posterUrl.
                val url = if (widthPx > heightPx) media.coverString else media.posterUrl
                setTitleText(NumberUtils.toPersian(media.name))
                cardView.let { card ->
                    viewHolder.view.context.let {
                        GlideHelper.load(
                            it, card.mainImage,
                            url,
                            placeholder = R.drawable.bg_rounded_rect_grey
                        )
                        // The logo is loaded with no placeholder, unlike the main image.
                        GlideHelper.loadCircle(it, card.channelImageView, media.logoUrl)
                    }
                }

            }
        }

    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        Log.d(TAG, "onUnbindViewHolder")
        val cardView = viewHolder.view as ChannelCardView
        cardView.apply {
            // Remove references to images so that the garbage collector can free up memory
            setMainImage(null)
            setChannelImage(null)
        }
    }

}
