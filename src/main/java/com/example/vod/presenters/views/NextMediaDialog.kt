/*
 * Builds a vertical panel, shown around playback of a media item, where the user can rate the
 * current item and pick what to play next. A rating row is always added first, then a next-episode
 * panel if a show entity is given, otherwise a horizontal list of next movies if a list is given,
 * otherwise nothing more. Every user action goes out through NextMediaListener, so this view only
 * shows state and reports taps. The field likeOrDislike holds the rating as a three-way value. It
 * starts from the current item's like status and changes only in updateLikeDislikeButtons.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.leanback.widget.HorizontalGridView
import androidx.recyclerview.widget.RecyclerView

import app.rbmain.tv.R
import com.example.vod.common.utils.LocaleController
import com.example.vod.presenters.MovieCardView
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.GlideHelper
import com.example.vod.utils.LayoutHelper
import com.example.vod.utils.NumberUtils
import com.example.vod.utils.TimerButton
import com.example.vod.utils.ViewHelper
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.utils.toReadableTime

@Suppress("UsePropertyAccessSyntax")
class NextMediaDialog(
    context: Context,
    tvShowMediaEntity: VodMediaEntity?,
    currentMediaEntity: VodMediaEntity,
    nextMediaList: List<VodMediaEntity>?,
    private val listener: NextMediaListener
) : LinearLayout(context) {

    /**
     * Callbacks the host must supply. The view calls these and never plays, rates or closes
     * anything itself.
     */
    interface NextMediaListener {
        fun playMovie(mediaEntity: VodMediaEntity)
        /**
         * Reached both by a click on the play button and through the button's onPlayNext hook.
         */
        fun playNextMedia()
        fun likeMedia(action: ActionOnMediaInput.Action)
        fun dismiss()
    }

    /**
     * Non-null only when the next-episode panel was built. In the movie-list case it stays null.
     */
    var playButton: TimerButton? = null
    private var loadingView: ProgressBar? = null
    /**
     * null means no rating, true means liked and false means disliked. It decides which icon
     * animations run and which action is sent.
     */
    private var likeOrDislike: Boolean? = null
    private val dislikeIcon: ImageView
    private val likeIcon: ImageView
    /**
     * Set only in the movie-list branch.
     */
    private var listAdapter: Adapter? = null
    /**
     * A copy of nextMediaList filled once in init. The adapter reads only this list.
     */
    private val nextMovies = ArrayList<VodMediaEntity>()

    init {
        orientation = VERTICAL
        val layoutInflater = LayoutInflater.from(context)

        // The layout is inflated without a parent, so its root's XML layout params are not
        // applied. The params passed here set the width and height instead.
        addView(
            layoutInflater.inflate(R.layout.vod_dialog_rate_media, null),
            LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        findViewById<TextView>(R.id.rateInfoTextView).text =
            if (tvShowMediaEntity != null) LocaleController.getString(
                "RateEpisodeInfo",
                R.string.RateEpisodeInfo
            )
            else
                LocaleController.getString("RateMovieInfo", R.string.RateMovieInfo)

        // These lookups work only after addView, because findViewById searches the children of
        // this layout.
        dislikeIcon = findViewById(R.id.dislikeImageView)
        likeIcon = findViewById(R.id.likeImageView)

        // The episode branch wins. When a show entity is present, nextMediaList is ignored even if
        // it is non-null.
        if (tvShowMediaEntity != null) {
            addView(
                LayoutInflater.from(context).inflate(R.layout.dialog_next_episode, null),
                LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0f,
                    8f,
                    0f,
                    0f
                )
            )
            // The play button takes focus so that it is selected first in this panel.
            val playButton = findViewById<TimerButton>(R.id.playButton).apply {
                setOnClickListener { listener.playNextMedia() }
                requestFocus()
                onPlayNext = { listener.playNextMedia() }
            }
            // The local val shadows the field, so the field must be assigned through this.
            this.playButton = playButton

            val loadingView = findViewById<ProgressBar>(R.id.loadingProgressBar)
            loadingView.visibility = View.GONE
            this.loadingView = loadingView

            findViewById<TextView>(R.id.closeButton1).setOnClickListener { listener.dismiss() }
            findViewById<TextView>(R.id.titleTextView).text = tvShowMediaEntity.name
            findViewById<TextView>(R.id.descriptionTextView).text =
                tvShowMediaEntity.shortDescription
            // The duration is multiplied by 1000 before formatting, so 1500 is passed on as
            // 1500000. If the duration is null, the text view keeps whatever its layout gives it.
            tvShowMediaEntity.mediaDuration?.toLong()?.let {
                findViewById<TextView>(R.id.durationTextView).text =
                    (it * 1000).toReadableTime()
            }
            GlideHelper.loadRoundedCorner(
                context,
                findViewById(R.id.coverImageView),
                tvShowMediaEntity.coverString,
                8, R.drawable.vod_round_rect_light_gray
            )
        } else if (nextMediaList != null) {
            // The list is copied before the adapter exists, so the first getItemCount already sees
            // every entry.
            nextMovies.addAll(nextMediaList)

            addView(
                LayoutInflater.from(context).inflate(R.layout.dialog_next_movie, null),
                LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0f,
                    8f,
                    0f,
                    0f
                )
            )
            // In this branch the close button takes focus instead of a play button.
            findViewById<TextView>(R.id.closeButton).apply {
                requestFocus()
                setOnClickListener {
                    listener.dismiss()
                }
            }
            findViewById<TextView>(R.id.movieTitleTextView).text =
                LocaleController.getString("NextMovieTitle", R.string.NextMovieTitle)
            findViewById<HorizontalGridView>(R.id.moviesListView).apply {
                // The list is set to lay out right to left.
                layoutDirection = View.LAYOUT_DIRECTION_RTL
                listAdapter = Adapter()
                adapter = listAdapter
            }
        }
        // Both icons share one listener, and updateLikeDislikeButtons tells them apart by
        // identity.
        val clickListener = View.OnClickListener { view -> updateLikeDislikeButtons(view) }
        likeIcon.setOnClickListener(clickListener)
        dislikeIcon.setOnClickListener(clickListener)

        currentMediaEntity.likeStatus.also { likeStatus ->
            likeOrDislike = when (likeStatus) {
                null, VodMediaEntity.LikeStatus.NONE -> null
                VodMediaEntity.LikeStatus.Liked -> true
                VodMediaEntity.LikeStatus.Disliked -> false
            }
        }
        // Only the filled state is set here. With no rating, both icons keep their layout
        // drawables.
        if (likeOrDislike == true) {
            likeIcon.setImageResource(R.drawable.vod_like_fill1)
        } else if (likeOrDislike == false) {
            dislikeIcon.setImageResource(R.drawable.vod_dislike_fill2)
        }
    }

    /**
     * Handles rating taps. Tapping like while unrated or disliked fills like, unfills dislike if
     * it was disliked, sends Liked and sets the state to true. Tapping like again unfills it,
     * sends UndoLikeOrDislike and clears the state. Dislike works the same way with the roles
     * swapped. For example, if the state is false and like is tapped, the dislike icon animates
     * from filled to stroke, the like icon from stroke to filled, and Liked is sent. A view that
     * is neither icon is ignored.
     */
    fun updateLikeDislikeButtons(view: View) {
        if (view === likeIcon) {
            if (likeOrDislike != true) {
                ViewHelper.startChangeAnimation(
                    likeIcon,
                    R.drawable.vod_like_stroke,
                    R.drawable.vod_like_fill1,
                    150
                )
                // The dislike icon is animated back only if it was filled, which avoids a
                // stroke-to-stroke animation.
                if (likeOrDislike == false)
                    ViewHelper.startChangeAnimation(
                        dislikeIcon,
                        R.drawable.vod_dislike_fill2,
                        R.drawable.vod_dislike_stroke,
                        150
                    )
                listener.likeMedia(ActionOnMediaInput.Action.Liked)
                likeOrDislike = true
            } else {
                ViewHelper.startChangeAnimation(
                    likeIcon,
                    R.drawable.vod_like_fill1,
                    R.drawable.vod_like_stroke,
                    150
                )
                likeOrDislike = null
                listener.likeMedia(ActionOnMediaInput.Action.UndoLikeOrDislike)
            }
        } else if (view === dislikeIcon) {
            if (likeOrDislike != false) {
                ViewHelper.startChangeAnimation(
                    dislikeIcon,
                    R.drawable.vod_dislike_stroke,
                    R.drawable.vod_dislike_fill2,
                    150
                )
                // The like icon is unfilled only if it was filled.
                if (likeOrDislike == true) {
                    ViewHelper.startChangeAnimation(
                        likeIcon,
                        R.drawable.vod_like_fill1,
                        R.drawable.vod_like_stroke,
                        150
                    )
                }
                listener.likeMedia(ActionOnMediaInput.Action.Disliked)
                likeOrDislike = false
            } else {
                ViewHelper.startChangeAnimation(
                    dislikeIcon,
                    R.drawable.vod_dislike_fill2,
                    R.drawable.vod_dislike_stroke,
                    150
                )
                listener.likeMedia(ActionOnMediaInput.Action.UndoLikeOrDislike)
                likeOrDislike = null
            }
        }
    }

    /**
     * When loading starts, the play button's animation is ended and the spinner is shown. When
     * loading stops, only the spinner is hidden. Both calls are null-safe, so this does nothing in
     * the movie-list case.
     */
    fun setIsLoading(isLoading: Boolean) {
        if (isLoading) {
            playButton?.endAnim()
            loadingView?.visibility = VISIBLE
        } else {
            loadingView?.visibility = GONE
        }
    }

    /**
     * Shows nextMovies as cards. It is an inner class so that it can reach nextMovies, context and
     * listener.
     */
    inner class Adapter : RecyclerView.Adapter<Adapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)


        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            /**
             * Each card is built in code with a fixed 130×180 dp image and 4/8 dp padding. No XML
             * is inflated.
             */
            MovieCardView(context).apply {
                setMainImageDimensions(AndroidUtilities.dp(130), AndroidUtilities.dp(180))
                setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8))
                setNeedToScale(true)
                // A plain ViewGroup.LayoutParams: leanback 1.0.0's grid keeps RecyclerView's own as is and then casts it to its own.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                return ViewHolder(this)
            }
        }

        override fun getItemCount(): Int {
            return nextMovies.size
        }

        /**
         * The card is reset before new data is applied, because recycled cards carry state from
         * earlier entries.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder.itemView as MovieCardView).apply {
                setCardType(false)
                prepareViewForMedia()

                // A null poster URL is replaced so the loader receives a non-null string. The
                // placeholder drawable is passed as well.
                val url = nextMovies[position].posterUrl ?: ""

                setTitleText(NumberUtils.toPersian(nextMovies[position].name))
                setRateText(null)
                GlideHelper.loadRoundedCorner(
                    context,
                    mainImage,
                    url,
                    8,
                    R.drawable.vod_round_rect_light_gray
                )
                // Tapping a card passes the entry at the bound position to playMovie.
                setOnClickListener { listener.playMovie(nextMovies[position]) }
            }
        }
    }

}
