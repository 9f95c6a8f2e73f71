/*
 * Plays one media item in a leanback player screen, with ad breaks, skip prompts, timed messages
 * and next-media offers. newInstance packs the parent media and its play info into arguments.
 * onCreate builds the view models, the ExoPlayerAdapter and the BasicTransportControlsGlue;
 * onCreateView and onViewCreated add the overlays, key handling and progress bar, then setData
 * chooses between resuming, asking to continue and the no-access dialog. While the fragment is
 * resumed, one main-looper handler runs periodic runnables that insert ads, show skips and
 * messages, save the position, count watched seconds and offer the next media, and onPause removes
 * them all. Switching media goes through playMedia, and observePlayInfo then replaces this
 * fragment with a new instance.
 */
package com.example.vod.pages.player

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import androidx.fragment.app.Fragment
import androidx.leanback.app.VideoSupportFragment
import androidx.leanback.app.VideoSupportFragmentGlueHost
import androidx.leanback.media.PlaybackGlue
import androidx.leanback.media.PlaybackGlueHost
import androidx.lifecycle.ViewModelProvider

import app.rbmain.tv.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.example.vod.common.domain.model.BaseError
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.FileLog
import com.example.vod.common.utils.LocaleController
import com.example.vod.controller.MainClickHandler
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.views.NextMediaDialog
import com.example.vod.presenters.views.OtherEpisodesDialog
import com.example.vod.presenters.views.VodPlayMessageCell
import com.example.vod.presenters.views.VodSkipMessageCell
import com.example.vod.utils.AlertCreator
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.LayoutHelper
import com.example.vod.utils.ViewHelper
import com.example.vod.vod.VodMediaDetailViewModel
import com.example.vod.vod.VodNextMediaViewModel
import com.example.vod.vod.domain.model.LinkObject
import com.example.vod.vod.domain.model.VodPlayMessageObject
import com.example.vod.vod.domain.model.VodPlaySkipObject
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.output.GetNextMediaInfoOutput
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput
import com.example.vod.vod.domain.model.output.GetRelatedOutput
import com.example.vod.vod.domain.model.output.PlayType
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.domain.model.output.VodSubtitleDataObject
import com.google.android.exoplayer2.MediaItem

import ir.jallavan.vod.domain.model.input.ViewCommercialInput
import ir.jallavan.vod.ui.customViews.VodSkipAdButton

/**
 * Extends VideoSupportFragment, so the controls overlay, tickle, the key intercept hook and
 * progressBarManager come from the base class.
 */
class PlaybackVideoFragment : VideoSupportFragment() {
    /**
     * Argument keys shared by newInstance and onCreate; forceResumeKey marks that forcePositionKey
     * was written.
     */
    companion object {
        private const val parentMediaKey = "ParentMediaKey"
        private const val playInfoOutputKey = "PlayInfoOutputKey"
        private const val forcePositionKey = "ForcePosition"
        private const val forceResumeKey = "ForceResume"

        /**
         * When forcePos is null both force keys are left out, so onCreate does no forced resume;
         * any other value, including -1, is stored together with the flag.
         */
        fun newInstance(
            parentMedia: VodMediaEntity,
            playInfoOutput: GetPlayInfoOutput,
            forcePos: Long? = null,
        ): PlaybackVideoFragment {
            val frag = PlaybackVideoFragment()
            // Bundle(2) only sets the initial capacity; the bundle still grows when the two force
            // keys are added.
            val args = Bundle(2)
            args.putParcelable(parentMediaKey, parentMedia)
            args.putParcelable(playInfoOutputKey, playInfoOutput)
            if (forcePos != null) {
                args.putLong(forcePositionKey, forcePos)
                args.putBoolean(forceResumeKey, true)
            }
            frag.arguments = args
            return frag
        }
    }

    /**
     * Read by every runnable and dialog; observePlayInfo overwrites it with each successful
     * play-info result.
     */
    private lateinit var playInfoOutput: GetPlayInfoOutput
    private lateinit var playerAdapter: ExoPlayerAdapter
    private lateinit var mTransportControlGlue: BasicTransportControlsGlue
    /**
     * Vertical column of currently due play messages, capped at maxWidth and filled by
     * setPlayMessageView.
     */
    private var messageContainer: LinearLayout? = null
    /**
     * Created in onCreateView; the position runnable and the BACK handler read its visibility.
     */
    private lateinit var skipMessageView: VodSkipMessageCell
    /**
     * Shown only while a skippable ad plays; a click returns to main content with the Skip view
     * type.
     */
    private var skipAdButton: VodSkipAdButton? = null
    private var continueMovieDialog: VodRoundCornerDialog? = null
    /**
     * Non-null while the exit confirmation is open, so repeated BACK events reuse it instead of
     * stacking dialogs.
     */
    private var closeDialog: VodRoundCornerDialog? = null

    private lateinit var parentMedia: VodMediaEntity

    /**
     * Non-null while the next-media dialog is open; showNextMediaDialog returns early while it is
     * set, and the dialog's dismiss listener clears it.
     */
    private var nextDialogView: NextMediaDialog? = null

    private var fastForwardIndicatorView: View? = null
    private var rewindIndicatorView: View? = null
    /**
     * Retry dialog for invalid access; it is cleared only after a successful play-info result, and
     * showInvalidAccessDialog opens nothing while it is set.
     */
    private var invalidAccessDialog: VodRoundCornerDialog? = null

    /**
     * Set when the continue dialog opens and cleared by its positive button; it also lets the ad
     * check run before the position turns non-negative.
     */
    var showFirst: Boolean = false
    private var playerView: PlayerView? = null

    private var detailViewModel: VodMediaDetailViewModel? = null
    private var viewModel: VodPlayerActivityViewModel? = null
    /**
     * Position carried into the next fragment after a retry from the invalid-access dialog;
     * observePlayInfo sets it to -1 after each replacement.
     */
    private var forcePos: Long? = null
    /**
     * Order matters: the view models must exist before the adapter that takes viewModel, and the
     * adapter must exist before the glue. A missing argument falls back to an empty VodMediaEntity
     * or GetPlayInfoOutput.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The typed getParcelable exists from API 33; older releases use the untyped call with a
        // safe cast, so a wrong type gives null and the fallback below.
        arguments?.let { args ->
            val _parentMedia = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getParcelable(
                parentMediaKey,
                VodMediaEntity::class.java
            ) else args.getParcelable<Parcelable>(parentMediaKey) as? VodMediaEntity
            parentMedia = _parentMedia ?: VodMediaEntity("", trackId = null)


            val _playInfoOutput = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getParcelable(
                playInfoOutputKey,
                GetPlayInfoOutput::class.java
            ) else args.getParcelable<Parcelable>(playInfoOutputKey) as? GetPlayInfoOutput
            playInfoOutput = _playInfoOutput ?: GetPlayInfoOutput()

            // View models are built only when the play info carries media; otherwise viewModel and
            // the others stay null and every later ?. call on them is skipped.
            playInfoOutput.media?.let {
                val factory = VodPlayerActivityViewModel.Factory(it)
                viewModel = ViewModelProvider(this, factory)[VodPlayerActivityViewModel::class.java]

                val factoryNextMedia = VodNextMediaViewModel.VodNextMediaViewModelFactory(
                    it.mediaId, it.mediaType, it.trackId
                )

                // Keyed by the playing media's id, type and track; checkNextMediaExist observes
                // its use case.
                nextMediaViewModel = ViewModelProvider(this, factoryNextMedia)[VodNextMediaViewModel::class.java]

                val factoryMediaDetail = VodMediaDetailViewModel.VodMediaDetailViewModelFactory(
                    it.mediaId, null, it.trackId
                )
                // Its playInfoUseCase carries media switches: playMedia requests play info, and
                // observePlayInfo acts on the answer.
                detailViewModel = ViewModelProvider(this, factoryMediaDetail)[VodMediaDetailViewModel::class.java]

            }

            // The position stored in playerSettings here is what checkLastPosition later uses to
            // prepare the player.
            viewModel?.let {
                if (args.getBoolean(forceResumeKey, false)) {
                    // Example: a forced 125000 resumes at 125000, while a forced -1 (the value
                    // left after a replacement) falls through, so start_play_time 90 gives 90000.
                    it.playerSettings.playerCurrentPosition = args.getLong(forcePositionKey, -1L)
                    // Without a forced position, resume from the server-provided start time
                    if (it.playerSettings.playerCurrentPosition < 0L) {
                        // start_play_time is in seconds; a missing value gives 0.
                        it.playerSettings.playerCurrentPosition = (playInfoOutput.start_play_time ?: 0) * 1000L
                    }
                }
            }
        }


        val glueHost: PlaybackGlueHost = VideoSupportFragmentGlueHost(this)
        if (viewModel != null) {
            // The adapter is created only with a view model; every later use of playerAdapter
            // relies on this.
            playerAdapter = ExoPlayerAdapter(this, viewModel!!)
        }
        playerAdapter.setRepeatAction(0)

        mTransportControlGlue = BasicTransportControlsGlue(
            requireActivity(), playerAdapter, playInfoOutput.play_data?.play_type!!
        )
        mTransportControlGlue.host = glueHost
        mTransportControlGlue.title = viewModel?.currentPlayingMedia?.name
        updateTitleIfNeeded()
        // When the glue reports prepared, playback starts; only the first prepare records
        // playingStartTime, so later prepares such as an ad swap keep the original value.
        mTransportControlGlue.addPlayerCallback(object : PlaybackGlue.PlayerCallback() {
            override fun onPreparedStateChanged(glue: PlaybackGlue) {
                super.onPreparedStateChanged(glue)
                if (glue.isPrepared) {
                    if (playingStartTime < 0) {
                        playingStartTime = System.currentTimeMillis()
                    }
                    playerAdapter.play()
                }

                // Refreshes the controls row so it reflects the new prepared state, whether
                // prepared or not.
                mTransportControlGlue.host?.notifyPlaybackRowChanged()
            }
        })
        // Skips and messages are given to the view model once; the position runnable later asks it
        // for those due at each moment.
        viewModel?.processPlaySkip(playInfoOutput.play_skips)
        viewModel?.processPlayMessage(playInfoOutput.play_messages)

        // Plays as soon as the adapter finishes preparing; preparation itself starts later from
        // checkLastPosition or the continue dialog.
        mTransportControlGlue.playWhenPrepared()
    }


    /**
     * Takes the ad's skip time in milliseconds, sets the button's timer, then shows the button
     * with focus.
     */
    fun updateSkipButton(time: Long) {
        skipAdButton?.timer = time
        updateAdSkipButtonVisibility(true, false)
    }


    private fun isChannel(): Boolean {
        return playInfoOutput.play_data?.play_type == PlayType.Live
    }

    /**
     * When skipUpdate is true nothing changes. Hiding also disables and dims the button; showing
     * only changes visibility and requests focus.
     */
    private fun updateAdSkipButtonVisibility(visible: Boolean, skipUpdate: Boolean) {
        if (skipUpdate) return
        skipAdButton?.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            skipAdButton?.isEnabled = false
            skipAdButton?.alpha = 0.8f
        } else {
            skipAdButton?.requestFocus()
        }
    }

    /**
     * Wall-clock milliseconds of the first prepared state; -1 until then, and view-time messages
     * are looked up only once it is positive.
     */
    private var playingStartTime = -1L
    /**
     * 400dp in pixels; caps the message column width and is passed to the message cell animations.
     */
    private val maxWidth = AndroidUtilities.dp(400f)
    /**
     * Every 500 ms outside an ad, asks the view model for a commercial at the current position. On
     * a hit it records the ad and the main position on the adapter, replaces the player's media
     * item with the ad URL and restarts playback.
     */
    private val adCheckRunnable = object : Runnable {
        override fun run() {
            // The showFirst branch lets the check run while the position is still negative, for
            // instance while the continue dialog holds preparation.
            if (!isPlayingAd() && (playerAdapter.currentPosition >= 0 || showFirst)) {
                val currentPos = playerAdapter.currentPosition
                val playingAd = viewModel?.findCommercialAtPos(currentPos)
                if (playingAd != null) {
                    playerAdapter.playingAdObject = playingAd
                    // The main position is stored on the adapter before the media item is
                    // replaced, while currentPos still refers to the main content.
                    playerAdapter.setLastPositionBeforeAd(currentPos)
                    // Playback is switched off while the item is swapped and enabled again only
                    // after prepare.
                    playerAdapter.player?.clearMediaItems()
                    playerAdapter.setPlayWhenReady(false)
                    playerAdapter.player?.setMediaItem(
                        MediaItem.Builder().setMediaId(playingAd.video_ads_url!!)
                            .setUri(playingAd.video_ads_url).build()
                    )
                    playerAdapter.player?.prepare()
                    playerAdapter.setPlayWhenReady(true)

                    mTransportControlGlue.host?.notifyPlaybackRowChanged()
                    // skip_time is in seconds: 5 becomes 5000 ms for the button timer.
                    if (playingAd.can_skip == true) updateSkipButton(playerAdapter.playingAdObject?.skip_time!! * 1000L)
                }
            }
            // Reschedules itself until onPause removes it, including while an ad plays.
            handler.postDelayed(this, 500)
        }
    }


    /**
     * The fragment treats a non-null ad object on the adapter as ad playback.
     */
    private fun isPlayingAd(): Boolean {
        return playerAdapter.playingAdObject != null
    }

    /**
     * Every 500 ms, gathers the messages due now: skip prompts and stream messages by position,
     * only past 0 and outside ads, plus view-time messages by time since the first prepare. It
     * then redraws the message column and the live subtitle.
     */
    private val mPlayerPositionRunnable = object : Runnable {
        override fun run() {
            val currentPos = playerAdapter.currentPosition
            val playingMessages = ArrayList<VodPlayMessageObject>()
            if (currentPos > 0) {
                if (!playerAdapter.isPlayingAd()) {
                    val playSkip = viewModel?.findPlaySkipIfExist(currentPos)

                    if (playSkip != null) {
                        skipMessageView.setPlaySkip(playSkip)
                        // Focus is requested only when the cell goes from hidden to shown, so
                        // later ticks don't pull focus back to it.
                        if (skipMessageView.visibility == View.GONE) {
                            skipMessageView.visibility = View.VISIBLE
                            if (!skipMessageView.hasFocus()) skipMessageView.requestFocus()
                        }
                    } else {
                        skipMessageView.visibility = View.GONE
                    }
                    viewModel?.findStreamMessageIfExist(currentPos)?.let {
                        playingMessages.addAll(it)
                    }
                }
            }

            // Example: prepared at wall time 10000 and now 70000 looks up messages for 60000 ms
            // since the first prepare, pauses included.
            if (playingStartTime > 0)
                viewModel?.findViewTimeMessageIfExist(System.currentTimeMillis() - playingStartTime)
                    ?.let {
                        playingMessages.addAll(it)
                    }
            // An empty list clears and hides the column.
            this@PlaybackVideoFragment.setPlayMessageView(playingMessages)
            updateTitleIfNeeded()

            handler.postDelayed(this, 500)
        }
    }
    /**
     * Every 10 s, saves the main-content position in whole seconds; nothing is saved during ads or
     * for live channels. Example: 95400 ms saves 95, and anything under 1000 ms rounds to 0 and is
     * skipped.
     */
    private val mSetCurrentPlayTimeRunnable = object : Runnable {
        override fun run() {
            if (!playerAdapter.isPlayingAd() && !isChannel()) {
                val position = playerAdapter.getPlayerCurrentPosition() / 1000
                if (position > 0) {
                    viewModel?.savePlayerPosition(position)
                }
            }
            handler.postDelayed(this, 10000)
        }
    }
    /**
     * The one main-looper handler behind all periodic runnables; onPause removes each runnable by
     * identity.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Seconds counted while main content plays; it is never reset here, so each report carries the
     * running total.
     */
    private var playTime: Int = 0
    /**
     * Posted only when a session id exists; it reports the count once a minute.
     */
    private val setSessionPlayDurationRunnable = object : Runnable {
        override fun run() {
            setSessionPlayDuration()
            handler.postDelayed(this, 60_000)
        }
    }
    /**
     * Ticks every second but adds one only while the player plays and no ad is active, so paused
     * or ad time is not counted.
     */
    private val savePlayTimeRunnable = object : Runnable {
        override fun run() {
            if (playerAdapter.isPlaying && !isPlayingAd()) {
                playTime += 1
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Related media collected by checkNextMediaExist; this fragment only appends to it.
     */
    private val nextMovies = arrayListOf<VodMediaEntity>()
    private var nextEpisode: VodMediaEntity? = null
    private var nextMediaViewModel: VodNextMediaViewModel? = null
    private var nextMediaDialog: AlertDialog? = null
    /**
     * True once the next-media offer is shown or turned off; it stops nextMediaRunnable from
     * rescheduling, and playMedia sets it back to false.
     */
    private var isNextMediaProcessed = false

    /**
     * Polls every 500 ms to decide when to offer the next media. With play_suggestion null nothing
     * fires and polling continues.
     */
    private val nextMediaRunnable = object : Runnable {
        override fun run() {
            if (isNextMediaProcessed) return
            if (!isPlayingAd()) {
                // A disabled suggestion ends polling at once without a dialog.
                if ((playInfoOutput.play_suggestion != null && !playInfoOutput.play_suggestion?.is_enabled!!)) {
                    isNextMediaProcessed = true
                    return
                }
                if ((playInfoOutput.play_suggestion != null && playInfoOutput.play_suggestion?.is_enabled!!)
                ) {
                    // nextMediaPosition is in seconds: 1200 fires once the position reaches
                    // 1200000 ms.
                    if (playInfoOutput.play_suggestion?.nextMediaPosition!! > 0) {
                        if (playerAdapter.currentPosition >= 0
                            && (playerAdapter.currentPosition >= playInfoOutput.play_suggestion?.nextMediaPosition!! * 1000)
                        ) showNextMediaDialog()
                    } else {
                        // Without a suggested position, offer the next media in the last 30 seconds
                        if (playerAdapter.currentPosition >= 0
                            && playerAdapter.currentPosition >= playerAdapter.duration - 30_000
                        ) showNextMediaDialog()
                    }
                }
            }
            // If showNextMediaDialog returned early for lack of candidates, the flag is still
            // false and the check repeats next tick.
            if (!isNextMediaProcessed) handler.postDelayed(this, 500)
        }
    }

    /**
     * Sends the running total rather than a per-minute amount.
     */
    private fun setSessionPlayDuration() {

        // Nothing is sent during an ad or before a playing second has been counted.
        if (isPlayingAd() || playTime <= 0) return
        playInfoOutput.session_id?.let { viewModel?.setSessionPlayDuration(it, playTime) }
    }

    /**
     * For live channels with a schedule, maps the player position onto the looping schedule and
     * shows the current item's title as the subtitle.
     */
    private fun updateTitleIfNeeded() {
        if (isChannel() && playInfoOutput.channelMedias?.isNotEmpty() == true) {
            // Example: durations 600 s and 300 s give a 900000 ms loop, so position 1000000 is
            // 100000 ms into the loop, inside the first item's 600000 ms.
            val totalDuration = playInfoOutput.channelMedias?.sumOf { it.duration * 1000L }
            val currentTime = if (playerAdapter.currentPosition < 0) 0
            else playerAdapter.currentPosition

            // Calculate the current position in the looped media
            val currentPositionInLoop = currentTime % (totalDuration ?: 1)

            var accumulatedDuration = 0L
            // find stops at the first item whose running end reaches the position; exactly 600000
            // still counts as the first item.
            val currentMedia = playInfoOutput.channelMedias?.find { media ->
                accumulatedDuration += media.duration * 1000L
                currentPositionInLoop <= accumulatedDuration
            }

            // With no matching item the subtitle becomes empty.
            mTransportControlGlue.subtitle = (currentMedia?.media?.title ?: "")
        }
    }

    /**
     * Ends ad playback: hides the skip button and reports the ad view with the given type. The
     * reported position is the ad position in whole seconds, e.g. 7400 ms gives 7. It then asks
     * the adapter to return to the main media and refreshes the controls row.
     */
    fun playMainContent(viewType: ViewCommercialInput.ViewType) {
        updateAdSkipButtonVisibility(false, false)
        playerAdapter.playingAdObject?.let {
            // Ads without an id are not reported, but main content still resumes.
            if (it.id != null) {
                viewModel?.viewCommercial(
                    it.id!!,
                    viewType,
                    (playerAdapter.currentPosition / 1000).toInt(),
                )
            }
        }
        playerAdapter.playMainMedia()

        mTransportControlGlue.host?.notifyPlaybackRowChanged()
    }

    /**
     * Returns all focusable children of this view recursively
     */

    private fun findFocusableChildren(view: ViewGroup): List<View> {
        // Depth-first: a visible focusable child comes before its descendants, so indexes follow
        // layout order.
        val focusables = arrayListOf<View>()
        for (i in 0..view.childCount) {
            val child = view.getChildAt(i) ?: continue
            if (child.isFocusable && child.visibility == View.VISIBLE) focusables.add(child)
            if (child is ViewGroup && child.childCount > 0) focusables.addAll(
                findFocusableChildren(child)
            )
        }
        return focusables
    }

    /**
     * Puts an "off" subtitle entry at index 0, selected only when no server subtitle is marked
     * selected. It then starts the resume flow and next-media observation, or shows the no-access
     * dialog when hasAccess is not true.
     */
    private fun setData() {
        val selectedSub = playInfoOutput.subtitles?.find {
            it.is_selected == true
        }
        playInfoOutput.subtitles?.add(
            0, VodSubtitleDataObject(
                null, "off", "off",
                "خاموش", selectedSub == null
            )
        )
        if (playInfoOutput.hasAccess == true) {
            checkLastPosition()
            checkNextMediaExist()
        } else {
            MainClickHandler.showNoAccessMediaDialog(playInfoOutput)
        }
        // The main action stays hidden until the progress bar's visibility callback shows it
        // again.
        mTransportControlGlue.showOrHideMainAction(false)

    }

    /**
     * Asks whether to continue only when the server has a start time and no position is set;
     * otherwise it prepares right away. Example: start_play_time 90 with a negative stored
     * position opens the dialog, while a forced 125000 prepares at 125000.
     */
    private fun checkLastPosition() {
        val output = playInfoOutput
        if (viewModel == null) return
        if ((output.start_play_time ?: 0) > 0L && viewModel!!.playerSettings.playerCurrentPosition < 0L) {
            showContinueDialog()
        } else {
            // A stored position that is not positive is passed as -1.
            playerAdapter.preparePlayer(output,
                if (viewModel!!.playerSettings.playerCurrentPosition > 0) viewModel!!.playerSettings.playerCurrentPosition else -1)
            // Thumbnails, when present, give seek previews on the glue.
            output.play_data?.thumbnails?.let {
                PlaybackSeekDiskDataProvider.attachSeekProvider(
                    mTransportControlGlue, it
                )
            }
            progressBarManager.show()
        }
    }

    /**
     * Preparation waits until the dialog is dismissed by any route; the dismiss listener then
     * chooses the start point. Continue seeks to start_play_time × 1000, e.g. 90 gives 90000;
     * starting over or backing out gives -1.
     */
    private fun showContinueDialog() {
        // Starting over is assumed until the positive button says otherwise.
        showFirst = true
        playerAdapter.setPlayWhenReady(true)
        continueMovieDialog = VodRoundCornerDialog(requireContext())
        continueMovieDialog?.setData(
            "آیا مایل به تماشای ادامه فیلم هستید؟", "ادامه تماشا", "از ابتدا"
        )
        continueMovieDialog?.setOnPositiveBtnClick {
            continueMovieDialog?.dismiss()
            // Continuing needs a start time; without one, showFirst stays true and playback starts
            // with -1.
            if (playInfoOutput.start_play_time != null) showFirst = false
        }
        continueMovieDialog?.setOnDismissBtnClick {
            continueMovieDialog?.dismiss()
        }
        // Runs for both buttons and for any other dismissal, so the player is always prepared
        // once.
        continueMovieDialog?.setOnDismissListener {
            playerAdapter.preparePlayer(
                playInfoOutput, if (!showFirst)
                    playInfoOutput.start_play_time?.times(1000L) ?: -1 else -1
            )
            if (playInfoOutput.play_data?.thumbnails != null) {
                PlaybackSeekDiskDataProvider.attachSeekProvider(
                    mTransportControlGlue, playInfoOutput.play_data?.thumbnails!!
                )
            }
            progressBarManager.show()
        }
        continueMovieDialog?.show()
    }


    /**
     * The positive button closes the player through MainActivity; any dismissal clears closeDialog
     * so the next BACK can open it again.
     */
    private fun showCloseDialog() {
        // Both BACK DOWN and UP reach here, and the second call returns early.
        if (closeDialog != null) return
        closeDialog = VodRoundCornerDialog(requireContext())
        closeDialog?.setData(
            "آیا مایل به خروج از فیلم هستید؟",
            "خروج",
            "انصراف"
        )
        closeDialog?.setOnPositiveBtnClick {
            closeDialog?.dismiss()
            (requireActivity() as? MainActivity)?.closeLastFragment()
        }
        closeDialog?.setOnDismissBtnClick {
            closeDialog?.dismiss()
        }
        closeDialog?.setOnDismissListener {
            closeDialog = null
        }
        closeDialog?.show()
    }

    /**
     * Looks up the controls dock each time, because leanback builds and rebuilds its children.
     */
    private fun focusOnPlayPauseButtonOnControlsOverlayShown() {
        this.view?.findViewById<ViewGroup>(R.id.playback_controls_dock)?.let {
            val views = findFocusableChildren(it)
            if (views.isNotEmpty()) {
                // The third focusable view is the play/pause button
                views[2].requestFocus()
            }
        }
    }

    /**
     * Links the player view to the adapter's player, takes over key dispatch on the activity's
     * container, adds the progress bar to the controls dock and then starts loading. setData and
     * observePlayInfo observe with viewLifecycleOwner, so they run here, after the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.run {
            val parent = findViewById<ViewGroup>(R.id.playback_controls_dock)
            playerView = findViewById(R.id.player_view)
            playerView?.player = playerAdapter.player
            if (playerView != null) playerAdapter.setPlayerView(playerView!!)
            (activity as? MainActivity)?.fragmentContainer?.setOnDispatchKeyListener { _, keyCode, keyEvent ->
                when (keyCode) {
                    // The dispatch listener sees keys before the fragment: returning true consumes
                    // them, false lets normal dispatch go on. BACK and ESCAPE are always consumed.
                    KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                        // While the controls overlay and the skip message are shown, BACK only hides the overlay
                        if (isShowOrHideControlsOverlayOnUserInteraction() && isControlsOverlayVisible()
                            && skipMessageView.visibility == View.VISIBLE
                        ) {
                            // Both DOWN and UP are consumed, but only UP hides the overlay, so one
                            // press hides it once.
                            if (keyEvent.action == KeyEvent.ACTION_UP) {
                                hideControlsOverlay(true)
                            }
                            return@setOnDispatchKeyListener true
                        }
                        showCloseDialog()
                        return@setOnDispatchKeyListener true
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> { // Prevent playback controls dock view from disappearing when focus is not changed on playback controls shown
                        // With the overlay hidden the arrow key is consumed here; with it shown
                        // the key passes on so focus can move among the controls.
                        val isBackDrop = !isControlsOverlayVisible()
                        // Calls tickle once per press (on DOWN) and only while user interaction
                        // may show the overlay.
                        if (isShowOrHideControlsOverlayOnUserInteraction() && keyEvent.action == KeyEvent.ACTION_DOWN) {
                            tickle()
                        }
                        return@setOnDispatchKeyListener isBackDrop
                    }

                    KeyEvent.KEYCODE_DPAD_CENTER -> { // Focus on the play/pause button and toggle playback while the controls are shown
                        if (isControlsOverlayVisible()) {
                            // One toggle per press: the key's UP would otherwise toggle it back.
                            if (keyEvent.action != KeyEvent.ACTION_DOWN) return@setOnDispatchKeyListener true
                            focusOnPlayPauseButtonOnControlsOverlayShown()
                            // The glue's mIsPlaying flag is set before play or pause, then the
                            // glue refreshes its status.
                            if (playerAdapter.isPlaying) {
                                mTransportControlGlue.mIsPlaying = false
                                mTransportControlGlue.pause()
                            } else {
                                mTransportControlGlue.mIsPlaying = true
                                mTransportControlGlue.play()
                            }
                            mTransportControlGlue.onUpdatePlaybackStatusAfterUserAction()
                            return@setOnDispatchKeyListener true
                        }
                    }

                    else -> isShowOrHideControlsOverlayOnUserInteraction()
                }
                // Keys not handled above, including CENTER with the overlay hidden, go on to
                // normal dispatch.
                return@setOnDispatchKeyListener false
            }
            // Passes its own visibility changes to the glue: the main action hides while the
            // spinner is visible and returns when it is hidden.
            val progressBar = object : ProgressBar(context) {
                public override fun onVisibilityChanged(changedView: View, visibility: Int) {
                    super.onVisibilityChanged(changedView, visibility)
                    mTransportControlGlue.showOrHideMainAction(visibility != VISIBLE)
                }
            }
            progressBar.indeterminateTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(requireContext(), R.color.redPrimary)
                )
            // A 40 by 40 spinner centered in the controls dock, tinted with the app's red.
            parent.addView(progressBar, LayoutHelper.createFrame(40, 40, Gravity.CENTER))
            // The base fragment's progressBarManager shows and hides this spinner inside the dock.
            progressBarManager.setProgressBarView(progressBar)
            progressBarManager.setRootView(parent)
            setData()
            observePlayInfo()
        }
    }


    /**
     * Adds three overlays over the base layout: the skip message cell and the ad skip button,
     * which share the bottom-right slot, and the message column at the top right. It then installs
     * the key intercept and loads the cover as artwork.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        skipMessageView = VodSkipMessageCell(requireContext()).apply {
            visibility = View.GONE
            setSkipListener(object : VodSkipMessageCell.SkipListener {
                override fun onSkipClick(playSkipObject: VodPlaySkipObject?) {
                    playSkipObject?.skip_to_time?.let {
                        // skip_to_time is in seconds: 85 seeks to 85000 ms.
                        playerAdapter.seekTo(it.toInt() * 1000L)
                    }
                }
            })
        }
        skipAdButton = VodSkipAdButton(requireContext()).apply {
            setOnClickListener {
                playMainContent(
                    ViewCommercialInput.ViewType.Skip
                )
            }
        }
        // Clamps the width spec to maxWidth and keeps its mode. Example: 1200 px AT_MOST with
        // maxWidth 1000 becomes 1000 px AT_MOST, and narrower specs pass unchanged.
        messageContainer = object : LinearLayout(context) {
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                var width = widthMeasureSpec
                val measuredWidth = View.MeasureSpec.getSize(width)
                if (measuredWidth > maxWidth) {
                    val measureMode = View.MeasureSpec.getMode(width)
                    width = View.MeasureSpec.makeMeasureSpec(maxWidth, measureMode)
                }
                super.onMeasure(width, heightMeasureSpec)
            }
        }.apply {
            orientation = LinearLayout.VERTICAL
        }

        view.addView(
            skipMessageView, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.RIGHT, 0f, 0f, 56f, 120f
            )
        )
        // Shares the skip cell's place; the cell is shown only outside ads and the button only
        // during skippable ads.
        view.addView(
            skipAdButton!!, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM or Gravity.RIGHT, 0f, 0f, 56f, 120f
            )
        )
        skipAdButton?.visibility = View.GONE
        view.addView(
            messageContainer, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT, 64f, 40f, 72f, 0f
            )
        )

        // With the overlay hidden, the first event of a LEFT or RIGHT press turns off overlay
        // showing on DOWN and animates the indicator, then turns it back on at UP. Every other
        // case turns showing back on. Every key then goes to the glue's onKey, whose result is
        // returned.
        setOnKeyInterceptListener(
            View.OnKeyListener { v, keyCode, event: KeyEvent ->
                if (!isControlsOverlayVisible() && event.repeatCount <= 0) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            setShowOrHideControlsOverlayOnUserInteraction(event.action != KeyEvent.ACTION_DOWN)
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                animateIndicator(rewindIndicatorView)
                            }
                        }

                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            setShowOrHideControlsOverlayOnUserInteraction(event.action != KeyEvent.ACTION_DOWN)
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                animateIndicator(fastForwardIndicatorView)
                            }
                        }
                    }
                } else {

                    setShowOrHideControlsOverlayOnUserInteraction(true)
                }
                mTransportControlGlue.onKey(v, keyCode, event)
            }
        )


        // Runs only for a non-empty cover address.
        if (playInfoOutput.media?.coverString != null && playInfoOutput.media?.coverString!!.isNotEmpty()) {
            Glide.with(this).asBitmap().load(playInfoOutput.media?.coverString)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        // Artwork is set only if nothing is playing when the bitmap arrives.
                        if (!playerAdapter.isPlaying) playerView?.setDrawableArtwork(
                            BitmapDrawable(
                                resources, resource
                            )
                        )
                    }
                })
        }
        return view
    }

    // leanback 1.0.0 has no such switch: its key intercept shows the controls through tickle().
    private var showOrHideControlsOverlayOnUserInteraction = true
    fun isShowOrHideControlsOverlayOnUserInteraction() = showOrHideControlsOverlayOnUserInteraction
    fun setShowOrHideControlsOverlayOnUserInteraction(show: Boolean) { showOrHideControlsOverlayOnUserInteraction = show }
    /**
     * Gates the base tickle so the overlay stays hidden while the key intercept has turned showing
     * off during an arrow press.
     */
    override fun tickle() { if (showOrHideControlsOverlayOnUserInteraction) super.tickle() }

    /**
     * Shows the view, fades it to 0.2 alpha and scales it to 2x over 400 ms. It then hides the
     * view and restores alpha and scale so the next run starts from the same state; a null view
     * does nothing.
     */
    private fun animateIndicator(view: View?) {
        view?.animate()
            ?.withEndAction {
                view.setVisibility(View.GONE)
                view.setAlpha(1f)
                view.scaleX = 1f
                view.scaleY = 1f
            }
            ?.withStartAction { view.visibility = View.VISIBLE }
            // Increase transparency and scale in x and y direction
            ?.alpha(0.2f)
            ?.scaleX(2f)
            ?.scaleY(2f)
            ?.setDuration(400)
            ?.setInterpolator(AccelerateDecelerateInterpolator())
            ?.start()
    }

    /**
     * onResume posts the runnables again, so a pause and resume restarts every chain.
     */
    override fun onPause() {
        super.onPause()
        // Pausing goes through the glue so its play state and controls stay in step.
        mTransportControlGlue.pause()

        // stop periodic callbacks
        handler.removeCallbacks(setSessionPlayDurationRunnable)
        handler.removeCallbacks(savePlayTimeRunnable)
        handler.removeCallbacks(mSetCurrentPlayTimeRunnable)
        handler.removeCallbacks(mPlayerPositionRunnable)
        handler.removeCallbacks(adCheckRunnable)
        handler.removeCallbacks(nextMediaRunnable)
    }

    /**
     * An ad still playing when the view goes is reported with the Exit type and its position in
     * whole seconds. The player settings are then reset.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (playerAdapter.isPlayingAd()) playerAdapter.playingAdObject?.let {
            if (it.id != null) {
                viewModel?.viewCommercial(
                    it.id!!,
                    ViewCommercialInput.ViewType.Exit,
                    (playerAdapter.currentPosition / 1000).toInt(),
                )
            }
        }
        // Called with true on every view teardown, including one that follows a media replacement.
        viewModel?.playerSettings?.reset(true)
        // A player that replaces this one has set its own listener already.
        if (parentFragmentManager.findFragmentById(R.id.container) !is PlaybackVideoFragment) (activity as? MainActivity)?.fragmentContainer?.setOnDispatchKeyListener(null)
        nextDialogView = null

    }

    /**
     * Hides the header and navbar, posts the periodic runnables, resumes playback and takes the
     * player wake lock.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.checkHeader(false)
        (activity as? MainActivity)?.checkNavbar(false)
        // The session runnables are posted only with a session id and only if not already queued;
        // the others are posted unconditionally.
        if (playInfoOutput.session_id != null) {
            if (!handler.hasCallbacks(setSessionPlayDurationRunnable)) {
                handler.postDelayed(setSessionPlayDurationRunnable, 100)
            }
            if (!handler.hasCallbacks(savePlayTimeRunnable)) {
                handler.postDelayed(savePlayTimeRunnable, 100)
            }
        }
        // The first position save comes 10 s after resume, then every 10 s.
        handler.postDelayed(mSetCurrentPlayTimeRunnable, 10000)

        handler.postDelayed(mPlayerPositionRunnable, 1000)
        handler.postDelayed(adCheckRunnable, 1000)
        handler.postDelayed(nextMediaRunnable, 500)
        mTransportControlGlue.play()

        // Wake-lock errors are only logged, so playback still resumes.
        try {
            (requireActivity() as? MainActivity)?.cancelReleasePlayerWakeLock()
            (requireActivity() as? MainActivity)?.getPlayerWakeLock()?.takeIf {
                !it.isHeld
            }?.acquire()
        } catch (e: Exception) {
            FileLog.e(e)
        }

    }

    override fun onDestroy() {
        (requireActivity() as? MainActivity)?.releasePlayerWakeLock()
        // Sends the final running total of played seconds as the fragment is destroyed.
        setSessionPlayDuration()
        super.onDestroy()
    }

    /**
     * Compares the due messages with the cells already shown. Cells no longer due animate out over
     * 150 ms and are removed 220 ms later, and new messages go in at the top with a 200 ms
     * animation, up to 5 cells. An empty list removes every cell and hides the column.
     */
    private fun setPlayMessageView(playingMessages: ArrayList<VodPlayMessageObject>) {
        playingMessages.takeIf { it.size > 0 }?.run {
            val container = messageContainer ?: return
            val shownMessages = HashSet<VodPlayMessageObject?>()
            val staleCells = HashSet<VodPlayMessageCell>()
            container.visibility = View.VISIBLE
            val params = LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 0, 6, 0, 0
            )
            for (i in 0..container.childCount) {

                (container.getChildAt(i) as? VodPlayMessageCell)?.let {
                    // Membership uses the messages' equals, so a message already shown keeps its
                    // cell.
                    if (contains(it.currentObject)) {
                        shownMessages.add(it.currentObject)
                    } else {
                        staleCells.add(it)
                    }
                }
            }
            staleCells.forEach {
                ViewHelper.hideAndShowAnimation(it, false, 150, maxWidth)
                AndroidUtilities.runOnUIThread({ container.removeView(it) }, 220)
            }

            forEach {
                // The cap of 5 still counts stale cells waiting for their delayed removal. When
                // the column is full, return leaves setPlayMessageView entirely.
                if (container.childCount < 5) {
                    if (!shownMessages.contains(it)) {
                        val item = VodPlayMessageCell(requireContext())
                        item.playMessage = it
                        // Index 0 puts the newest message at the top.
                        container.addView(item, 0, params)
                        ViewHelper.hideAndShowAnimation(item, true, 200, maxWidth)
                    }
                } else {
                    return
                }
            }
        } ?: run {
            messageContainer?.removeAllViews()
            messageContainer?.visibility = View.GONE
        }

    }

    private fun changeFragment(fragment: Fragment, add: Boolean, finishPrevious: Boolean) {
        (activity as? MainActivity)?.changeFragment(fragment, add, finishPrevious)
    }

    private var otherEpisodesDialog: OtherEpisodesDialog? = null


    /**
     * Opens the episode list only when the playing media's season is found; otherwise
     * otherEpisodesDialog becomes null and nothing opens. Paging goes to the player view model,
     * and picking an episode stops loading and calls playMedia.
     */
    fun showOtherEpisodesDialog() {
        val vm = viewModel ?: return
        val season = vm.currentPlayingMedia.seasons?.find {
            it.seasonId == vm.currentPlayingMedia.seasonId
        }
        otherEpisodesDialog = if (season != null) OtherEpisodesDialog(
            this, vm.media, season, object : OtherEpisodesDialog.OtherEpisodesListener {
                override fun canLoadMore(): Boolean {
                    return vm.canLoadMore()
                }

                override fun loadMore() {
                    return vm.loadMoreEpisode(
                        vm.media
                    )
                }

                override fun cancelLoading() {
                    vm.cancelLoadingEpisodes()
                }

                override fun playMedia(parentMedia: VodMediaEntity) {
                    vm.cancelLoadingEpisodes()
                    this@PlaybackVideoFragment.playMedia(parentMedia)
                }
            }
        )
        else null


        // Cancelling stops a pending play-info request; any dismissal resumes playback.
        otherEpisodesDialog?.show()
        otherEpisodesDialog?.setOnCancelListener {
            detailViewModel?.cancelGetPlayInfo()
        }
        otherEpisodesDialog?.setOnDismissListener {
            playerAdapter.play()
        }
    }

    /**
     * Each event is handled once through getContentIfNotHandled. Loading shows spinners on the
     * open dialogs. An error closes the next-media dialog and shows the login prompt for access or
     * input errors, or a server-error alert for anything else. Success with access replaces this
     * fragment; success without it shows the server's access message.
     */
    private fun observePlayInfo() {
        detailViewModel?.playInfoUseCase?.liveData?.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let {
                otherEpisodesDialog?.dismiss()
                when (it) {
                    is BaseResponse.Error -> {
                        invalidAccessDialog?.showLoading(false)
                        nextDialogView?.setIsLoading(false)
                        nextMediaDialog?.dismiss()
                        // These two error types use the access-style dialog; every other error
                        // uses the plain alert.
                        if (it.error is BaseError.AccessDenied || it.error is BaseError.InvalidInput) showErrorDialog(
                            "جهت مشاهده ابتدا لاگین کنید."
                        )
                        else showErrorDialog("مشکل در ارتباط با سرور", showAsAccess = false)
                    }

                    is BaseResponse.Loading -> {
                        invalidAccessDialog?.showLoading(true)
                        nextDialogView?.setIsLoading(true)
                    }

                    is BaseResponse.Success -> {
                        playInfoOutput = it.data
                        invalidAccessDialog?.showLoading(false)
                        invalidAccessDialog?.dismiss()
                        invalidAccessDialog = null
                        nextDialogView?.setIsLoading(false)
                        nextMediaDialog?.dismiss()
                        // The new fragment gets the new media and play info, plus forcePos when a
                        // retry set it.
                        if (it.data.hasAccess == true) it.data.media?.let { media ->
                            val fragment = newInstance(media, it.data, forcePos)
                            changeFragment(fragment, false, true)
                            // Later replacements pass -1, which onCreate reads as a forced resume
                            // with no position, so they start from start_play_time.
                            forcePos = -1L
                        }

                        else showErrorDialog(
                            it.data.accessMessageText,
                            it.data.accessMessageUrl,
                            it.data.accessMessageLink,
                            true
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * The access style uses AlertCreator's dialog, which pops this fragment through its callback.
     * Otherwise a plain alert with one button pops the back stack. Neither can be cancelled with
     * back or an outside touch.
     */
    private fun showErrorDialog(
        text: String? = null,
        url: String? = null,
        link: LinkObject? = null,
        showAsAccess: Boolean = true
    ) {
        otherEpisodesDialog?.dismiss()
        // With showAsAccess false, a null text falls back to the login message.
        if (showAsAccess) {
            val dialog = AlertCreator.showNotAccessDialog(
                activity, text, url, link
            ) {
                parentFragmentManager.popBackStackImmediate()
            }
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            return
        }
        val alert: AlertDialog =
            AlertDialog.Builder(
                requireContext(),
                R.style.Theme_AppCompat_Dialog_MinWidth
            ).setMessage(text ?: "جهت مشاهده ابتدا لاگین کنید.").setPositiveButton(
                "باشه"
            ) { dialog, _ ->
                dialog.dismiss()
                parentFragmentManager.popBackStackImmediate()
            }.setCancelable(false).show()

        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)

        alert.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.redPrimary
            )
        )
        alert.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.redPrimary
            )
        )

        // Focus goes to the confirm button so a remote can press it at once.
        alert.getButton(DialogInterface.BUTTON_POSITIVE)?.requestFocus()
    }


    /**
     * Collects candidates for the next-media dialog; the loading and error events are ignored.
     */
    private fun checkNextMediaExist() {
        nextMediaViewModel?.nextMediaUseCase?.liveData?.observe(viewLifecycleOwner) {
            it?.getContentIfNotHandled()?.let {
                when (it) {
                    is BaseResponse.Error -> {
                        // Do nothing
                    }

                    is BaseResponse.Loading -> {
                        // Do nothing
                    }

                    is BaseResponse.Success -> {
                        when (it.data) {
                            is GetRelatedOutput -> {
                                // Related media are appended to nextMovies.
                                if (it.data.relatedMedia?.isNotEmpty() == true) {
                                    nextMovies.addAll(it.data.relatedMedia!!)
                                }
                            }

                            is GetNextMediaInfoOutput -> {
                                // A next episode is stored for the dialog's play-next action.
                                if (it.data.nextMedia != null) {
                                    nextEpisode = it.data.nextMedia
                                } else {
                                    // With no next episode it requests again with true, and the
                                    // answer arrives through this same observer.
                                    nextMediaViewModel?.nextMediaUseCase?.request(true)
                                }
                            }

                            else -> {
                                // do nothing
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }


    /**
     * Offers the next episode or related movies in a dialog; liking acts on the parent media, and
     * every play choice goes through playMedia.
     */
    private fun showNextMediaDialog() {
        // Returns early without candidates or while a dialog is already open; nextMediaRunnable
        // then keeps polling.
        if ((nextMovies.isEmpty() && nextEpisode == null) || nextDialogView != null) return
        // Marked before showing, so polling stops even if the dialog is dismissed at once.
        isNextMediaProcessed = true
        hideControlsOverlay(true)
        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.Theme_AppCompat_Dialog_Alert
        )
        nextDialogView = NextMediaDialog(
            requireContext(),
            nextEpisode,
            parentMedia,
            nextMovies,
            object : NextMediaDialog.NextMediaListener {
                override fun likeMedia(action: ActionOnMediaInput.Action) {
                    detailViewModel?.actionOnMedia(
                        parentMedia.mediaId,
                        action,
                        parentMedia.trackId
                    )
                }

                override fun playNextMedia() {
                    nextEpisode?.let {
                        playMedia(it)
                    }
                }

                override fun playMovie(mediaEntity: VodMediaEntity) {
                    playMedia(mediaEntity)
                }

                override fun dismiss() {
                    nextMediaDialog?.dismiss()
                }
            },
        )
        builder.setView(nextDialogView)
        val dialog = builder.create()
        // Dismissal in any form clears the view reference and cancels a pending play-info request.
        dialog.setOnDismissListener {
            nextDialogView = null

            detailViewModel?.cancelGetPlayInfo()
        }
        // The transparent window background leaves the drawing to NextMediaDialog's own view.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        nextMediaDialog = dialog
    }

    /**
     * Only requests play info; the actual switch happens in observePlayInfo on success. The
     * request targets the media and track set just before it.
     */
    fun playMedia(mediaEntity: VodMediaEntity) {
        isNextMediaProcessed = false
        detailViewModel?.media = mediaEntity
        detailViewModel?.trackId = mediaEntity.trackId
        detailViewModel?.getPlayInfo(mediaEntity.mediaId)
    }


    /**
     * Offers the next media when the video ends, with the same early returns as
     * showNextMediaDialog.
     */
    fun onVideoEnded() {

        showNextMediaDialog()
    }

    /**
     * Opens at most one retry dialog at a time.
     */
    fun showInvalidAccessDialog() {
        if (invalidAccessDialog != null) return
        invalidAccessDialog = VodRoundCornerDialog(requireContext())
        invalidAccessDialog?.setData(
            LocaleController.getString(R.string.VodInvalidAccessPlayerInfo),
            LocaleController.getString("Retry", R.string.Retry),
            LocaleController.getString("Cancel", R.string.Cancel)
        )
        // Retry saves the current position in forcePos and requests play info for the parent media
        // again, so a successful answer rebuilds the player at that point.
        invalidAccessDialog?.setOnPositiveBtnClick {
            forcePos = playerAdapter.currentPosition
            playMedia(parentMedia)
        }
        // Cancel stops the pending request, closes the dialog and leaves the player through the
        // back stack.
        invalidAccessDialog?.setOnDismissBtnClick {
            detailViewModel?.cancelGetPlayInfo()
            invalidAccessDialog?.dismiss()
            parentFragmentManager.popBackStackImmediate()
        }
        invalidAccessDialog?.show()
    }
}
