/*
 * Shows a category card for either a LinkItem or a VodMediaEntity. onCreateViewHolder fixes the
 * image size once from the constructor's width and height, so one presenter instance only suits
 * cards of that size. onBindViewHolder tries each type with an as? cast and fills the title and
 * image from whichever one matches. onUnbindViewHolder clears the drawable. Items of any other
 * type run neither block and leave the view as it was.
 */
package com.example.vod.presenters

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.rbmain.tv.R
import com.example.vod.pages.category.CategoryCardView
import com.example.vod.utils.GlideHelper
import com.example.vod.vod.domain.model.LinkItem
import com.example.vod.vod.domain.model.output.VodMediaEntity

/**
 * Presenter for category card.
 */
open class CategoryCardPresenter(
    val width: Int = 180,
    val height: Int = 110,
    val isBanner: Boolean = false
) : Presenter() {


    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = CategoryCardView(parent.context, isBanner).apply {
            // The names are qualified because inside apply, plain width and height would resolve
            // to the card view's own properties rather than the presenter's.
            setMainImageDimensions(this@CategoryCardPresenter.width, this@CategoryCardPresenter.height)
            isFocusable = true
            isFocusableInTouchMode = true
            layoutParams =
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {

        val cardView = viewHolder.view as CategoryCardView

        val linkItem = item as? LinkItem
        // A LinkItem takes its title from its list and its image from image_url. The title is null
        // when list is null.
        linkItem?.let { link ->
            cardView.setTitleText(link.list?.title)


            viewHolder.view.context.let {
                GlideHelper.load(
                    it, cardView.mainImage,
                    link.image_url,
                    placeholder = R.drawable.bg_rounded_rect_grey
                )
            }
        }


        val mediaItem = item as? VodMediaEntity

        mediaItem?.let { media ->
            media.apply {
                cardView.setTitleText(media.name ?: "")

            }

            viewHolder.view.context.let {
                GlideHelper.load(
                    it, cardView.mainImage,
                    media.coverString,
                    placeholder = R.drawable.bg_rounded_rect_grey
                )
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val cardView = viewHolder.view as CategoryCardView
        // Remove references to images so that the garbage collector can free up memory
        cardView.mainImage.setImageDrawable(null)
    }

}
