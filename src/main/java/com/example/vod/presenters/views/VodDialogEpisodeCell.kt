/*
 * Builds a focusable episode cell for a dialog list from a layout inflated into the cell itself.
 * The constructor looks up the child views, sets their fonts and a cover, and attaches a focus
 * listener that shows the border image only while the cell has focus. setData then fills the
 * cover, title, season, current-episode marker and duration for one entry, and setListener routes
 * clicks to a callback.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.rbmain.tv.R

import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.GlideHelper
import com.example.vod.utils.toReadableTime
import com.example.vod.vod.domain.model.output.VodMediaEntity

class VodDialogEpisodeCell(context: Context) : FrameLayout(context) {
    private val contentView: View
    private val episodeImageView: ImageView
    private val episodeTitleTextView: TextView
    private val episodeDurationTextView: TextView
    private val currentEpisodeTextView: TextView
    private val seasonTitleTextView: TextView
    private val borderImageView:ImageView
    private val loadingView: View

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        return super.requestFocus(direction, previouslyFocusedRect)

    }

    fun initViews() {
        loadImage("")
        episodeDurationTextView.typeface = AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf")

        episodeTitleTextView.typeface = AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf")

        seasonTitleTextView.typeface = AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf")

        currentEpisodeTextView.typeface = AndroidUtilities.getTypeface("fonts/iranyekanwebregular.ttf")
    }

    /**
     * The cover goes through GlideHelper.loadRoundedCorner with the values 8 and 0, and setData
     * calls this for every bound item.
     */
    fun loadImage(coverUrl: String?) {
        GlideHelper.loadRoundedCorner(
            context,
            episodeImageView,
            coverUrl,
            8,
            0
        )
    }

    fun setData(vodEpisodeObject: VodMediaEntity, isCurrent: Boolean) {

        // Reused cells get every field set again here; a null mediaDuration clears the duration.
        loadImage(vodEpisodeObject.coverString)
        episodeTitleTextView.text = vodEpisodeObject.name ?: ""
        seasonTitleTextView.text = vodEpisodeObject.seasonName ?: ""
        // Only the current episode shows this marker, and other cells drop it from layout with
        // GONE instead of INVISIBLE.
        currentEpisodeTextView.visibility = if (isCurrent) VISIBLE else GONE

        vodEpisodeObject.mediaDuration?.let {
            // mediaDuration is taken as seconds and turned into milliseconds for toReadableTime,
            // so 3725 becomes 3725000 ms and shows as "01:02:05".
            episodeDurationTextView.text = (it.toLong() * 1000).toReadableTime()
        } ?: run { episodeDurationTextView.text = "" }

    }

    fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    fun setListener(clickListener: () -> Unit) {
        // contentView is the cell itself (see the init block), so this click listener sits on the
        // whole focusable cell.
        contentView.setOnClickListener {
            clickListener.invoke()
        }
    }

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        // A root is passed and the layout is attached, so inflate returns this cell and not the
        // layout's own root view. That is why every findViewById below searches the cell's
        // children.
        contentView = inflate(context, R.layout.item_other_episodes, this)

        episodeImageView = contentView.findViewById(R.id.episode_image)
        episodeTitleTextView = contentView.findViewById(R.id.episode_title)
        episodeDurationTextView = contentView.findViewById(R.id.media_duration_textview)
        currentEpisodeTextView = contentView.findViewById(R.id.current_episode)
        seasonTitleTextView = contentView.findViewById(R.id.season_title)
        borderImageView = contentView.findViewById(R.id.border_image_view)
        loadingView = contentView.findViewById(R.id.loading_view)

        initViews()
        // The border only changes on focus changes, so it starts in whatever visibility the layout
        // file gives it.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            borderImageView.visibility = if(hasFocus) VISIBLE else GONE
        }
    }
}
