/*
 * Creates a placeholder cell that inflates a shimmer layout, adds it as its only child and starts
 * its shimmer animation as soon as it is constructed.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import app.rbmain.tv.R

import com.facebook.shimmer.ShimmerFrameLayout

class VodDialogOtherEpisodesShimmerCell(context: Context) : FrameLayout(context) {
    val contentView: View
    private var shimmerHolder: ShimmerFrameLayout? = null

    fun initViews() {
        addView(contentView)
        shimmerHolder = contentView.findViewById(R.id.shimmer_holder)
        shimmerHolder?.startShimmer()
    }

    init {
        // Inflated with no root, so the view is not attached yet and initViews has to add it.
        // Calling initViews a second time would try to add a view that already has a parent.
        contentView = inflate(context, R.layout.vod_dialog_other_episode_shimmer, null)

        initViews()
    }
}
