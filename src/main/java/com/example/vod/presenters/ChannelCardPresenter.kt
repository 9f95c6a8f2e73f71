package com.example.vod.presenters

import android.util.Log
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.rbmain.tv.R
import com.example.vod.utils.GlideHelper
import com.example.vod.utils.NumberUtils
import com.example.vod.vod.domain.model.output.VodMediaEntity

/**
 * Although named in dp, the sizes come from CardPresenterSelector already converted by
 * calculateSize and are passed straight to setMainImageDimensions.
 */
open class ChannelCardPresenter(val widthInDp: Int, val heightInDp: Int) : Presenter() {

    companion object {
        const val TAG = "ChannelCardPresenter"
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        Log.d(TAG, "onCreateViewHolder")

        val cardView = ChannelCardView(parent.context).apply {
            setMainImageDimensions(widthInDp, heightInDp)
            isFocusable = true
            isFocusableInTouchMode = true
            layoutParams =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val cardView = viewHolder.view as ChannelCardView
        // Items that are not VodMediaEntity are ignored and leave the view showing whatever was
        // bound before.
        val channelItem = item as? VodMediaEntity

        channelItem?.let { item ->
            cardView.apply {
                setCardType(false)
                prepareViewForMedia()
                // A card wider than it is tall shows the landscape cover; any other shape,
                // including a square, shows the poster.
                val url = if (widthInDp > heightInDp) item.coverString else item.posterUrl;
                setTitleText(NumberUtils.toPersian(item.name))
                cardView.let { card ->
                    viewHolder.view.context.let {
                        GlideHelper.load(
                            it, card.mainImage,
                            url,
                            place_holder = R.drawable.bg_rounded_rect_grey
                        )
                        // The channel logo is loaded as a circle with no placeholder.
                        GlideHelper.loadCircle(it, card.channelImageView, item.logoUrl)
                    }
                }

            }
        }

    }

    /**
     * Both the main image and the channel logo are cleared, since each bind loads two images.
     */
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
