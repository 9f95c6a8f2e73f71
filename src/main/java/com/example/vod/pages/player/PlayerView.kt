/*
 * Builds a stack in code: an AspectRatioFrameLayout holding a TextureView, the artwork above it,
 * and a centred ProgressBar on top. Assigning player moves the listener and the texture view from
 * the old player to the new one. The listener reshapes the frame to the video's aspect ratio and
 * rechecks the spinner on each batch of player events.
 */
package com.example.vod.pages.player

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.video.VideoSize

/**
 * Shows a player's video scaled by resizeMode, an artwork image over it until showArtWork(false),
 * and a spinner while buffering as setShowBuffering allows (StyledPlayerView.SHOW_BUFFERING_*).
 * The playback controls are leanback's, so this view has none of its own.
 */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val contentFrame = AspectRatioFrameLayout(context)
    private val videoView = TextureView(context)
    private val artwork = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private val bufferingView = ProgressBar(context).apply { visibility = GONE }
    /**
     * Starts at NEVER, so no spinner shows until setShowBuffering changes it.
     */
    private var showBuffering = StyledPlayerView.SHOW_BUFFERING_NEVER
    private val listener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // The ratio is width times pixel ratio over height; for example, 1440 by 1080 with a
            // pixel ratio of 4/3 gives about 1.78, a 16:9 frame. A zero height leaves the ratio
            // unchanged and avoids dividing by zero.
            if (videoSize.height > 0) contentFrame.setAspectRatio(videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height)
        }

        // Runs after each batch of events, so changes to the playback state or to playWhenReady
        // both reach updateBuffering.
        override fun onEvents(player: Player, events: Player.Events) = updateBuffering()
    }

    var resizeMode: Int
        get() = contentFrame.resizeMode
        set(value) { contentFrame.resizeMode = value }

    var player: Player? = null
        set(value) {
            // Assigning the same player again returns early, so its listener is not added twice.
            if (field === value) return
            // Detaches from the old player first, so it stops drawing into this texture and stops
            // calling the listener.
            field?.run { removeListener(listener); clearVideoTextureView(videoView) }
            field = value
            value?.run { addListener(listener); setVideoTextureView(videoView) }
            // Recomputed for the new player; with no player, the spinner hides.
            updateBuffering()
        }

    init {
        contentFrame.addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(contentFrame, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        // Added after the video frame, so it draws over it; the spinner is added last so it stays
        // on top.
        addView(artwork, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(bufferingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showArtWork(show: Boolean) {
        artwork.visibility = if (show) VISIBLE else GONE
    }

    fun setDrawableArtwork(drawable: Drawable) = artwork.setImageDrawable(drawable)

    fun setShowBuffering(showBuffering: Int) {
        this.showBuffering = showBuffering
        updateBuffering()
    }

    /** Only false is meaningful: the controls come from leanback's glue, never from this view. */
    fun setUseController(useController: Boolean) = Unit

    private fun updateBuffering() {
        val p = player
        val buffering = p != null && p.playbackState == Player.STATE_BUFFERING &&
            (showBuffering == StyledPlayerView.SHOW_BUFFERING_ALWAYS || showBuffering == StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING && p.playWhenReady)
        bufferingView.visibility = if (buffering) VISIBLE else GONE
    }
}
