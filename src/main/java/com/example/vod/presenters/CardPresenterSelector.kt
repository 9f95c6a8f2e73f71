/*
 * Picks which card presenter draws an item and builds a new presenter on every getPresenter call.
 * The constructor flags are checked before the item's type, so a selector made with isBanner,
 * isSpecialItems or isChannel returns the same kind of presenter for every item. Only when none of
 * those flags is set does a LinkItem get a category card, a VodCastEntity an actor card, and
 * anything else a movie card. Width and height pass through AndroidUtilities.calculateSize before
 * use.
 */
package com.example.vod.presenters

import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import com.example.vod.utils.AndroidUtilities
import com.example.vod.vod.domain.model.LinkItem
import com.example.vod.vod.domain.model.VodCastEntity

/**
 * Custom [PresenterSelector] choosing the card presenter for banners, special items, channels,
 * link items, cast entries and media items.
 */
class CardPresenterSelector(
    val width: Float,
    val height: Float,
    val isGrid: Boolean,
    val isBanner: Boolean = false,
    val isSpecialItems: Boolean = false,
    val isChannel: Boolean = false
) : PresenterSelector() {

    override fun getPresenter(item: Any?): Presenter {

        return when {
            isBanner -> {
                val widthInPx = AndroidUtilities.calculateSize(width)
                val heightInPx = AndroidUtilities.calculateSize(height)
                CategoryCardPresenter(widthInPx, heightInPx, true)
            }

            isSpecialItems -> {
                val widthInPx = AndroidUtilities.calculateSize(width)
                val heightInPx = AndroidUtilities.calculateSize(height)
                val newWidthInPx = AndroidUtilities.calculateWidthInGrid(
                    widthInPx,
                    AndroidUtilities.dp(4),
                    AndroidUtilities.dp(56) * 2
                ).toInt()
                // Height is scaled by the same ratio as width in integer arithmetic, so the result
                // truncates. For example, height 200, width 300 and adjusted width 270 give 200 *
                // 270 / 300 = 180.
                val newHeightInPx = heightInPx * newWidthInPx / widthInPx
                CategoryCardPresenter(newWidthInPx, newHeightInPx, false)
            }

            isChannel -> {
                val widthInPx = AndroidUtilities.calculateSize(width)
                val heightInPx = AndroidUtilities.calculateSize(height)
                ChannelCardPresenter(widthInPx, heightInPx)
            }

            item is LinkItem -> {
                if (isGrid) {
                    val widthInPx = AndroidUtilities.calculateSize(width)
                    val heightInPx = AndroidUtilities.calculateSize(height)
                    // Spacing is five percent of the card width, so a 200 px card gets 10 px, and
                    // the grid width scales with the card.
                    val newWidthInPx =
                        AndroidUtilities.calculateWidthInGrid(
                            widthInPx.toFloat(),
                            (0.05f * widthInPx).toInt()
                        ).toInt()
                    val newHeightInPx = heightInPx * newWidthInPx / widthInPx
                    CategoryCardPresenter(newWidthInPx, newHeightInPx, false)
                } else {
                    val widthInPx = AndroidUtilities.calculateSize(width)
                    val heightInPx = AndroidUtilities.calculateSize(height)
                    CategoryCardPresenter(widthInPx, heightInPx, false)
                }
            }

            item is VodCastEntity -> {
                // Cast cards ignore the selector's width and height and use ActorCardPresenter's
                // fixed size.
                ActorCardPresenter()
            }

            else -> {
                val widthPx = AndroidUtilities.calculateSize(width)
                val heightPx = AndroidUtilities.calculateSize(height)
                MovieCardPresenter(widthPx, heightPx)
            }
        }
    }
}
