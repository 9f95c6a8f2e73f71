/*
 * Adapts an ExoPlayer to the Leanback PlayerAdapter contract. preparePlayer loads an HLS item with
 * side-loaded SubRip subtitles, or first a pre-roll ad when the view model has one at position 0.
 * It then applies the stored subtitle, quality, audio and speed choices to the track selector. A
 * listener added per preparation reports prepared, buffering, play and completion states to the
 * glue callback, fills the view model's quality and audio lists on the first track change, and
 * turns errors into an ad fallback, an access dialog or a timed re-prepare. The settings methods
 * update the shared playerSettings and push matching selector parameters.
 */
package com.example.vod.pages.player

import android.net.Uri
import android.os.Handler
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import androidx.leanback.app.VideoSupportFragment
import androidx.leanback.media.PlaybackGlueHost
import androidx.leanback.media.PlayerAdapter
import androidx.leanback.media.SurfaceHolderGlueHost
import com.example.vod.logger.MyLog
import com.example.vod.utils.AndroidUtilities
import com.example.vod.vod.domain.model.VodPlayCommercialObject
import com.example.vod.vod.domain.model.VodQualityEntity
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput
import com.example.vod.vod.domain.model.output.PlayType
import com.example.vod.vod.domain.model.output.VodAudioDataObject
import com.example.vod.vod.domain.model.output.VodQualityObject
import com.example.vod.vod.domain.model.output.VodSpeedObject
import com.example.vod.vod.domain.model.output.VodSubtitleDataObject
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoSize
import ir.jallavan.vod.domain.model.input.ViewCommercialInput
import kotlin.math.abs

/**
 * The player and selector live from construction until onDetachedFromHost releases the player.
 * parentFragment is cast to PlaybackVideoFragment for the ad, skip-button and end-of-video calls,
 * so those paths need that fragment type.
 */
class ExoPlayerAdapter(private val parentFragment: Fragment, private val viewModel: VodPlayerActivityViewModel) : PlayerAdapter() {

    /**
     * Built in initializePlayer, the only place it is assigned; other code can read it but not
     * replace it.
     */
    var player: ExoPlayer? = null
        private set
    private var trackSelector: DefaultTrackSelector? = null
    private var playerView: PlayerView? = null

    private var mediaContent: MediaItem? = null
    /**
     * Play info from the latest preparePlayer call; the retry loop re-prepares from it, and the
     * speed and subtitle lists are read from it.
     */
    var playInfoContentOutput: GetPlayInfoOutput? = null
        private set
    /**
     * Set by the size listener when the video is fitted to the screen; while it is true, the next
     * size change selects fill mode.
     */
    var forceFit = false
    /**
     * Non-null only while a commercial is the loaded item; preparePlayer sets it for an ad at
     * position 0, and reset and playMainMedia clear it.
     */
    var playingAdObject: VodPlayCommercialObject? = null

    private var mSurfaceHolderGlueHost: SurfaceHolderGlueHost? = null
    /**
     * Mirrors the prepared value last computed in onPlayerStateChanged; the duration, position and
     * buffered getters return -1 while it is false.
     */
    private var mPrepared: Boolean = false
    private var buffering = false
    /**
     * Set when an error schedules a re-prepare, and cleared when the player reports prepared or
     * reset runs; while it is set, further errors schedule nothing.
     */
    private var retry = false
    /**
     * Set the first time a bad-HTTP-status error is handled, and reset never clears it, so later
     * such errors on this adapter take the ordinary retry path.
     */
    private var retryOnSubtitleError = false
    /**
     * Position in ms where main content resumes after an ad; -1 means none, and playMainMedia sets
     * it to 0 after seeking.
     */
    private var lastPositionBeforeAd :Long = -1L
    /**
     * Kept so the next preparePlayer can remove it before adding its own.
     */
    private var playerListener: Player.Listener? = null
    /**
     * A Handler built without a looper binds to the constructing thread's looper, so every
     * runnable below runs on that thread.
     */
    val mHandler = Handler()

    /**
     * Periods in milliseconds: positions are reported every 300 ms and buffered positions every 50
     * ms.
     */
    val progressUpdatingInterval = 300
    val progressUpdatingBufferInterval = 50



    /**
     * Reposts itself every 3 s whether or not it re-prepared, so once posted it keeps ticking
     * until removeCallbacks runs. A tick re-prepares only while retry is set, and preparePlayer's
     * reset clears retry, so each new retry needs a new error.
     */
    private val retryRunnable = object :Runnable{
        override fun run() {
            if(retry && playInfoContentOutput!=null){
                // Resumes from the position that the error handler or the state listener saved in
                // playerSettings.
                preparePlayer(playInfoContentOutput!!, viewModel.playerSettings.playerCurrentPosition)
            }
            mHandler.postDelayed(this, 3000L)
        }
    }
    /**
     * Reports the playback position to the glue every progressUpdatingInterval ms while progress
     * updating is enabled.
     */
    private val mRunnable: Runnable = object : Runnable {
        override fun run() {
            callback.onCurrentPositionChanged(this@ExoPlayerAdapter)
            mHandler.postDelayed(this, progressUpdatingInterval.toLong())
        }
    }

    /**
     * Started by surfaceCreated and stopped by surfaceDestroyed.
     */
    val mBufferRunnable: Runnable = object : Runnable {
        override fun run() {
            callback.onBufferedPositionChanged(this@ExoPlayerAdapter)
            mHandler.postDelayed(this, progressUpdatingBufferInterval.toLong())
        }
    }

    fun setLastPositionBeforeAd(lastPositionBeforeAd: Long) {
        this.lastPositionBeforeAd = lastPositionBeforeAd
    }

    fun setPlayerView(playerView: PlayerView) {
        this.playerView = playerView
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        player?.playWhenReady = playWhenReady
    }

    override fun setProgressUpdatingEnabled(enabled: Boolean) {
        // Removing first keeps a single chain of position reports when this is called with true
        // several times.
        mHandler.removeCallbacks(mRunnable)
        if (!enabled) {
            return
        }
        mHandler.postDelayed(mRunnable, progressUpdatingInterval.toLong())

    }

    override fun play() {
        // Calls made before the player reports prepared are dropped, not queued.
        if(!isPrepared) return

        if (player?.isPlaying != true) {
            // A finished item is rewound to 0 so that play restarts it.
            if (player?.playbackState == Player.STATE_ENDED) {
                seekTo(0)
            }
            player?.play()
            // Pushes the position to the glue at once instead of waiting for the next periodic
            // report.
            callback.onCurrentPositionChanged(this)
        }
    }
    fun isPlayingAd():Boolean{
       return playingAdObject!=null
    }
    override fun pause() {
        if (isPlaying) {
            player?.pause()
        }
    }
    init {
        // Runs during construction, while playInfoContentOutput is still null, so the first player
        // always gets the 50 000 ms buffer default.
        initializePlayer()
    }
    override fun onAttachedToHost(host: PlaybackGlueHost?) {
        // Only surface-holder hosts get a surface callback, so only they give the player a video
        // surface.
        if (host is SurfaceHolderGlueHost) {
            mSurfaceHolderGlueHost = host
            host.setSurfaceHolderCallback(VideoPlayerSurfaceHolderCallback())
        }
    }
    override fun onDetachedFromHost() {
        mSurfaceHolderGlueHost?.let {
            it.setSurfaceHolderCallback(null)
            mSurfaceHolderGlueHost = null
        }
        // After release, the saved position becomes -1 and the retry loop is stopped so it cannot
        // re-prepare the released player.
        player?.release()
        viewModel.playerSettings.playerCurrentPosition = -1
        mHandler.removeCallbacks(retryRunnable)
    }

    fun initializePlayer() {

            // bufferTime is taken in seconds: 30 gives 30 000 ms, and null, 0 or a negative value
            // falls back to 50 000 ms. The result is used as both the minimum and maximum buffer,
            // and as the back buffer, which is retained from the previous keyframe.
            var bufferMS = playInfoContentOutput?.bufferTime?:0
            if(bufferMS>0)
                bufferMS *= 1000
            else{
                bufferMS = 50_000
            }

            // Create DefaultLoadControl with customized buffer settings
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    bufferMS, //minBufferMs
                    bufferMS, //maxBufferMs
                    2500, //bufferForPlaybackMs
                    5000) //bufferForPlaybackAfterRebufferMs
                .setBackBuffer(bufferMS,true)

                .build()

            // Create DefaultTrackSelector
            trackSelector = DefaultTrackSelector(parentFragment.requireContext())

            // Create ExoPlayer instance with custom settings
            player= ExoPlayer.Builder(parentFragment.requireContext())
                .setSeekForwardIncrementMs(10000)
                .setSeekBackIncrementMs(10000)
                .setTrackSelector(trackSelector!!)
                .setLoadControl(loadControl)

                .build()

        // This listener is added in initializePlayer and never removed, unlike playerListener, so
        // it keeps setting the resize mode across every preparation.
        player?.addListener(object : Player.Listener{


            override fun onVideoSizeChanged(videoSize: VideoSize) {
                super.onVideoSizeChanged(videoSize)
             // Ratio is height over width, for example 1080/1920 = 0.5625, compared below with
             // the screen's screenH/screenW in the same orientation.
             val ratio=   if (videoSize.width != 0) {
                   videoSize.height * 1f / videoSize.width
                } else 1f
                // Example: a 1920x800 video gives 0.4167 against 1080/1920 = 0.5625 on a landscape
                // screen, a gap of 0.146, so fit is chosen if forceFit was false. A 1920x1080
                // video gives a gap of 0, so fill is chosen. A zero width counts as ratio 1.
                if(abs(ratio-(screenH*1f/screenW))>=0.11f && !forceFit){
                    forceFit=true;
                    //resize to fit
                    playerView?.resizeMode= AspectRatioFrameLayout.RESIZE_MODE_FIT
                }else{
                    forceFit=false;
                    //resize to fill
                    playerView?.resizeMode= AspectRatioFrameLayout.RESIZE_MODE_FILL

                }

                MyLog.e(
                    "VodPlayerActivity",
                    "videoSize.width " + videoSize.width + "  videoSize.height " + videoSize.height
                )
            }

        })

    }

    fun getRendererIndex(rendererType: Int): Int {
        // Scans the renderers in order and returns the first of the given type, or C.INDEX_UNSET
        // when there is none or no player.
        for (i in 0 until (player?.getRendererCount()?:0)) {
            if (player?.getRendererType(i) == rendererType) {
                return i
            }
        }
        return C.INDEX_UNSET
    }
    /**
     * Screen size is read once at construction and compared against the video ratio in the size
     * listener.
     */
    private var screenW = AndroidUtilities.getScreenWidth()
    private var screenH = AndroidUtilities.getScreenHeight()



    fun preparePlayer(playInfoContent: GetPlayInfoOutput, lastPositionBeforeAd: Long) {
        // Clears the ad, the saved position, the main item and the retry flag left by an earlier
        // call before anything new is loaded.
        reset()
        playInfoContentOutput = playInfoContent
        player?.clearMediaItems()
        val mediaItemBuilder =MediaItem.Builder()
        playInfoContent.play_data?.play_url?.let{
            mediaItemBuilder.setUri(it)
            // The play URL is always loaded as HLS; with no URL the item has no URI.
            mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8)

        }
        var subtitles:MutableList<MediaItem.Subtitle> = mutableListOf()
        playInfoContent.subtitles?.forEach {
            // Entries with a null or empty URL are skipped. Each kept entry is side-loaded as
            // SubRip, with its code as the language tag that the preferred text language below is
            // matched against.
            if(it.url?.isNotEmpty() == true){
                val subtitle: MediaItem.Subtitle =
                    MediaItem.Subtitle(
                        Uri.parse(it.url),
                        MimeTypes.APPLICATION_SUBRIP,
                        it.code
                    )
                subtitles.add(subtitle)
            }
        }
        mediaItemBuilder.setSubtitles(subtitles)
        mediaContent = mediaItemBuilder.build()
        if(playInfoContent.play_commercial_ads?.isNotEmpty() == true){
            // Lets the view model build its ad schedule from this list before it is asked for an
            // ad at position 0.
            viewModel.processPlayCommercials(playInfoContent.play_commercial_ads)
        }
        // An ad at position 0 plays first. Its URL doubles as the media id, which the STATE_ENDED
        // branch compares to tell an ad ending from the main item ending, while mediaContent waits
        // for playMainMedia.
        viewModel.findCommercialAtPos(0)?.let {
            playingAdObject = it
            this.lastPositionBeforeAd = 0
            with( MediaItem.Builder()){
                setMediaId(it.video_ads_url!!)
                setUri(it.video_ads_url)
                val adMediaItem= build()
                player?.setMediaItem(adMediaItem)
                // skip_time is in seconds and is multiplied by 1000 for the skip button, so 5
                // becomes 5000 ms.
                if(it.can_skip == true){

                    (parentFragment as PlaybackVideoFragment).updateSkipButton(playingAdObject?.skip_time!!*1000L)
                }
            }
        }?:run {
            // With no ad, the main item is loaded directly.
            player?.setMediaItem(mediaContent!!)
        }

        trackSelector?.let { trackSelector ->
            val parametersBuilder = trackSelector.parameters.buildUpon()
            val playerSettings = viewModel.playerSettings
            /*********************************subtitles */
            parametersBuilder.setRendererDisabled(
                getRendererIndex(C.TRACK_TYPE_TEXT),
                false
            )
            // The first subtitle marked selected supplies the preferred text language, with "fa"
            // as the fallback code.
            val selectedSub = playInfoContent.subtitles?.firstOrNull { it.is_selected() == true }?.code
            parametersBuilder.setPreferredTextLanguage(
                selectedSub?:"fa"
            )

            /*********************************subtitles */
            /*********************************qualities */
            playerSettings.selectedQuality?.let {
                // An "auto" entry makes the selector force the highest supported bitrate, still
                // capped by the entry's bitrate; Auto entries built in onTracksChanged carry
                // Int.MAX_VALUE, so they set no real cap.
                parametersBuilder.setForceHighestSupportedBitrate(it.id == "auto")
                it.bitrate?.let{bitrate->
                    parametersBuilder.setMaxVideoBitrate(bitrate.toInt())
                }
            }

            /*********************************qualities */
            /*********************************audios */

            playerSettings.selectedAudio?.let {
                parametersBuilder.setRendererDisabled(
                    getRendererIndex(C.TRACK_TYPE_AUDIO),
                    false
                )
                // Audio is chosen by language only, so among tracks that share a language the
                // selector decides.
                parametersBuilder.setPreferredAudioLanguage(it.language)
            }
            /*********************************audios */
            trackSelector.setParameters(parametersBuilder.build());

                // Speed comes from the first play speed marked selected, and is 1x when none is.
                player?.playbackParameters = PlaybackParameters(
                    playInfoContent.play_data?.play_speeds?.firstOrNull { it.is_selected() == true }?.rate
                        ?.toFloat() ?: 1f
                )


        }

        // Speed and selector parameters are set before prepare, so the first loaded tracks already
        // follow them.
        player?.prepare()

        // Stored so the settings show the same speed that was applied to the player above.
        viewModel.playerSettings.selectedSpeed = playInfoContentOutput?.play_data?.play_speeds?.firstOrNull { it.is_selected() == true }
        // Only positive positions are seeked to, and not within an ad at position 0; the passed
        // value is then stored even when it is -1 or 0, and playMainMedia resumes from it.
        if( lastPositionBeforeAd >0L && playingAdObject == null){
            player?.seekTo( lastPositionBeforeAd)
        }
        this.lastPositionBeforeAd=lastPositionBeforeAd
        // Playback starts as soon as the player becomes ready.
        player?.playWhenReady = true

        // The listener of an earlier preparePlayer call is replaced, so these callbacks run once
        // and read this call's play info.
        playerListener?.let { player?.removeListener(it) }
        playerListener = object : Player.Listener{
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                // The controls overlay is hidden, with animation, before any error handling.
                if(parentFragment is VideoSupportFragment){
                    parentFragment.hideControlsOverlay(true)
                }
                // Ad errors are never retried: the fragment switches to the main content with the
                // Error view type.
                if(isPlayingAd()){
                    (parentFragment as PlaybackVideoFragment).playMainContent(
                        ViewCommercialInput.ViewType.Error)

                }else {
                    // Saves the position so that the retry loop re-prepares from where playback
                    // stopped.
                    viewModel.playerSettings.playerCurrentPosition=player?.currentPosition?:0
                    // A 403 response is treated as missing access and shown as a dialog, with no
                    // retry.
                    if (isNotAccessError(error)) {
                        showInvalidAccessDialog()
                    } else {
                        // This branch retries any error except a bad HTTP status from an
                        // InvalidResponseCodeException while retryOnSubtitleError is still false.
                        // The retry runs about 100 ms later and then every 3 s while retry stays
                        // set. If retry is already set, neither branch runs.
                        if (!retry &&!(error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS &&
                                        error.cause is InvalidResponseCodeException && !retryOnSubtitleError)
                            ) {
                            retry = true
                            mHandler.removeCallbacks(retryRunnable)
                            mHandler.postDelayed(retryRunnable, 100)

                        } else if (!retry && (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS &&
                                    error.cause is InvalidResponseCodeException && !retryOnSubtitleError)
                        ) {
                            if(parentFragment is VideoSupportFragment){
                                parentFragment.hideControlsOverlay(false)
                            }
                            retryOnSubtitleError=true
                            // The first 404 turns text rendering off and prepares the same item
                            // again without going through preparePlayer, so the media and position
                            // stay as they are. Text stays disabled until changeSubtitle or
                            // preparePlayer enables the text renderer again.
                            if ((error.cause as InvalidResponseCodeException).responseCode == 404) {
                                trackSelector?.let { tr ->
                                    val param = tr.parameters.buildUpon()
                                        .setRendererDisabled(getRendererIndex(C.TRACK_TYPE_TEXT), true)
                                        .build()
                                    tr.setParameters(param);
                                }
                                player?.prepare()
                                player?.playWhenReady = true

                            } else {
                                // Any other status is retried as a first error is.
                                retry = true
                                mHandler.removeCallbacks(retryRunnable)
                                mHandler.postDelayed(retryRunnable, 100)
                            }

                        }
                    }
                }
            }

            override fun onCues(cueGroup: CueGroup) {
                super.onCues(cueGroup)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Example: STATE_BUFFERING with a duration of 90 000 counts as prepared, while
                // STATE_IDLE, or any state whose duration is still unset (negative), does not.
                val prepared = (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING
                        || playbackState == Player.STATE_ENDED) && player?.duration?:-1 >= 0
                // The glue is told only when the value changes, and the position saved then is -1
                // if there is no player.
                if (prepared != this@ExoPlayerAdapter.mPrepared) {
                    this@ExoPlayerAdapter.mPrepared = prepared
                    callback.onPreparedStateChanged(this@ExoPlayerAdapter)
                    viewModel.playerSettings.playerCurrentPosition=player?.currentPosition?:-1
                }
                if(prepared){
                    // Reaching a prepared state ends the retry phase, so a later error can
                    // schedule a new retry.
                    retry=false

                }
                // The state handling below runs only while playWhenReady is true, so buffering and
                // end changes that happen while paused are not reported.
                if (playWhenReady) {
                    when (playbackState) {
                        /**
                         * 3 The player is able to immediately play from its current position.
                         */
                        Player.STATE_READY -> {
                            playerView?.showArtWork(false)
                            this@ExoPlayerAdapter.buffering = false
                            callback.onBufferingStateChanged(this@ExoPlayerAdapter, false)
                            callback.onPlayStateChanged(this@ExoPlayerAdapter)
                        }

                        Player.STATE_BUFFERING -> {
                            buffering = true
                            callback.onBufferingStateChanged(this@ExoPlayerAdapter, true)
                        }

                        Player.STATE_ENDED -> {

                            // An ad has ended only when the current item's id equals the ad URL
                            // set in preparePlayer; the fragment then switches to the main content
                            // with the Full view type. Otherwise, the end of the main item calls
                            // onVideoEnded.
                            val isAdItem =
                                player?.currentMediaItem?.mediaId != null && player?.currentMediaItem?.mediaId == playingAdObject?.video_ads_url
                            if (isPlayingAd() && isAdItem && mediaContent != null) {
                                (parentFragment as PlaybackVideoFragment).playMainContent(
                                    ViewCommercialInput.ViewType.Full)
                            } else if (player?.currentMediaItem?.mediaId != null && player?.currentMediaItem?.mediaId!! == mediaContent!!.mediaId) {
                                (parentFragment as PlaybackVideoFragment).onVideoEnded()
                            }
                            // Completion and play state are reported for every end, whether of an
                            // ad or of the main item.
                            callback.onPlayCompleted(this@ExoPlayerAdapter)
                            callback.onPlayStateChanged(this@ExoPlayerAdapter)
                        }

                        /***
                         * IDLE
                         * idle 1 The initial state or when there was an error loading the current media.
                         */
                    }
                }

            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // Reports with a zero width or height are dropped before they reach the glue.
                if (videoSize.width != 0 && videoSize.height != 0) callback.onVideoSizeChanged(
                    this@ExoPlayerAdapter, videoSize.width, videoSize.height
                )
            }


            override fun onTracksChanged(tracks: Tracks) {
                super.onTracksChanged(tracks)
                // The quality and audio lists are filled only while they are empty, so once
                // filled, later track changes add nothing to them.
                val playerSettings = viewModel.playerSettings
                /*****
                ExoPlayer Qualities
                 */
                val isGetQualityData =playerSettings.formatList.isEmpty()
                //default quality
                val isAutoQuality = (playInfoContent.play_data?.quality_data?.quality_type?:VodQualityObject.QualityTypeEnum.Auto) == VodQualityObject.QualityTypeEnum.Auto
                // With a fixed quality type, default_quality is compared with titles such as
                // "720p"; with Auto or a missing type, no format is preselected.
                val defaultQuality = if (isAutoQuality)
                    null
                else
                    playInfoContent.play_data?.quality_data?.default_quality
                /*****
                ExoPlayer Audio
                 */
                val isGetLanguageData =playerSettings.languageList.isEmpty()


                // Each track group is classified by its first format: audio groups with a language
                // fill the language list, and other groups with a known bitrate fill the quality
                // list.
                for (groupIndex in 0 until (player?.currentTrackGroups?.length ?: 0)){
                    val trackFormat = player?.currentTrackGroups?.get(groupIndex)!!.getFormat(0)

                    //check language for selection in settings
                    if(isGetLanguageData && trackFormat.sampleMimeType?.contains("audio") == true && trackFormat.language!=null){
                        // Only the first track added while the list is empty is marked selected,
                        // so that track becomes selectedAudio.
                        for (i in 0 until player?.currentTrackGroups?.get(groupIndex)!!.length){
                            val trackFormat = player?.currentTrackGroups?.get(groupIndex)!!.getFormat(i)
                            val data = VodAudioDataObject(
                                id = trackFormat.id,
                                display_name = trackFormat.label,
                                is_selected = playerSettings.languageList.size == 0,
                                language = trackFormat.language
                            )
                            //check is selected
                            if(data.is_selected() == true)
                                viewModel.playerSettings.selectedAudio = data
                            playerSettings.languageList.add(data)
                        }
                        //set if is selected
                        viewModel.playerSettings.selectedAudio?.let {selectedAudio->
                            trackSelector?.let{trackSelector ->
                                val builder = trackSelector.parameters.buildUpon()
                                builder.setRendererDisabled(
                                    getRendererIndex(C.TRACK_TYPE_AUDIO),
                                    false
                                )
                                // Reapplies the selected language to the selector and enables the
                                // audio renderer.
                                builder.setPreferredAudioLanguage(selectedAudio.language)
                                trackSelector.setParameters(builder.build());

                            }

                        }
                        // An audio group never reaches the quality code below.
                        continue
                    }
                    //check quality for selection in settings
                    if(isGetQualityData && trackFormat.bitrate != Format.NO_VALUE) {
                        //------------qualities
                        //check quality is not null
                        if(isGetQualityData || playerSettings.formatList.first().id != "auto"){
                            // An Auto entry with bitrate Int.MAX_VALUE is inserted at the front
                            // and made the selection before the real formats are listed. The outer
                            // isGetQualityData check makes this condition true, so each qualifying
                            // group adds one.
                            playerSettings.selectedQuality=VodQualityEntity(id = "auto", bitrate = Int.MAX_VALUE, title = "Auto", is_selected = isAutoQuality)
                            playerSettings.formatList.add(0,
                                playerSettings.selectedQuality!!)
                        }

                        // Ids count down in track order, so a group of 4 tracks gets ids "4", "3",
                        // "2" and "1".
                        for (i in 0 until player?.currentTrackGroups?.get(groupIndex)!!.length) {
                            val trackFormat = player?.currentTrackGroups?.get(groupIndex)!!.getFormat(i)
                            // Example: height 1080 and bitrate 4 567 890 give 4567890/10000*10 =
                            // 4560, so the title is "1080p (4560 kbps)"; heights from 1500 to 2500
                            // are titled "4K".
                            val quality = "${trackFormat.height}p"

                            viewModel.playerSettings.formatList.add(
                                VodQualityEntity(
                                    id = "${player?.currentTrackGroups?.get(groupIndex)!!.length - i}",
                                    bitrate = trackFormat.bitrate,
                                    title = if (trackFormat.height in 1500..2500) "4K" else "$quality (${trackFormat.bitrate / 10000 * 10} kbps)",
                                    is_selected = ( defaultQuality == quality)
                                )
                            )
                            //check is selected
                            if(viewModel.playerSettings.formatList.last().is_selected() == true)
                                // The last format matching defaultQuality replaces the Auto entry
                                // as selectedQuality.
                                viewModel.playerSettings.selectedQuality = viewModel.playerSettings.formatList.last()
                        }


                        //set if is selected
                        viewModel.playerSettings.selectedQuality?.let { qu->
                            trackSelector?.let{ trackSelector ->
                                // apply the initial quality
                                val parametersBuilder = trackSelector.parameters.buildUpon()
                                // Auto forces the highest supported bitrate with an Int.MAX_VALUE
                                // cap, while a fixed entry caps the video bitrate at its own.
                                parametersBuilder.setForceHighestSupportedBitrate(qu.id == "auto")
                                qu.bitrate.let{
                                    parametersBuilder.setMaxVideoBitrate(it?.toInt()?:Int.MAX_VALUE)
                                }
                                trackSelector.setParameters(parametersBuilder.build());

                            }

                        }
                    }
                }
                // Subtitles count as on unless the selected entry's id is "off"; with no selected
                // entry, this is still true.
                playerSettings.isSubtitleOn = (playInfoContentOutput?.subtitles?.firstOrNull{it.is_selected() == true}?.id!="off")
            }
        }
        player?.addListener(playerListener!!)


    }


    fun isNotAccessError(e: PlaybackException): Boolean {
        // Only a 403 from an InvalidResponseCodeException counts; other causes and codes return
        // false.
        val err = (e.cause as? InvalidResponseCodeException)
        return err?.responseCode == 403
    }

    fun showInvalidAccessDialog() {
        (parentFragment as? PlaybackVideoFragment)?.showInvalidAccessDialog()
    }


    fun reset() {
        // Called first in preparePlayer; the player, its listeners and the retry loop are left as
        // they are.
        playingAdObject=null
        lastPositionBeforeAd = -1L
        mediaContent=null
        retry=false
    }
    override fun isPrepared(): Boolean {
        return mPrepared
    }

    override fun seekTo(newPosition: Long) {
        player?.seekTo(newPosition)
    }

    override fun fastForward() {
        player?.seekForward()
    }

    override fun rewind() {
        player?.seekBack()
    }

    override fun isPlaying(): Boolean {
        return player?.isPlaying ?: false
    }

    override fun getDuration(): Long {
        // Returns -1 until mPrepared is set, so the glue sees no duration before preparation; the
        // position getters below follow the same rule.
        return if (mPrepared && player != null) player?.duration?:-1L else -1L
    }

    override fun getCurrentPosition(): Long {
        return if (mPrepared && player != null) player?.currentPosition ?: -1L else -1L
    }

    override fun getBufferedPosition(): Long {
        return if (mPrepared && player != null) player?.bufferedPosition ?: -1L else -1L
    }
    fun getPlayerCurrentPosition(): Long {
        // Unlike getCurrentPosition, this ignores mPrepared and returns 0 when there is no player.
        return player?.currentPosition ?: 0L
    }

    /****************SETTING ****************************/
    fun changeQuality(quality: VodQualityEntity) {
        viewModel.playerSettings.selectedQuality=quality
        viewModel.playerSettings.formatList.forEach(){
            it.set_selected(false)
            // Entries are matched by bitrate, so every entry with the chosen bitrate is marked
            // selected.
            if(it.bitrate == viewModel.playerSettings.selectedQuality?.bitrate){
                it.set_selected(true)
            }
        }
        trackSelector?.let{ trackSelector ->
            quality.bitrate?.toInt()?.let {
                trackSelector.setParameters(
                    trackSelector.parameters.buildUpon()
                        .setForceHighestSupportedBitrate(quality.id == "auto")
                        .setMaxVideoBitrate(it)
                        .build()
                )
            }
        }
    }

    fun changeSpeed(speed: VodSpeedObject) {
        viewModel.playerSettings.selectedSpeed=speed
        playInfoContentOutput?.play_data?.play_speeds?.forEach{
            it.set_selected(false)
            // Speeds are matched by rate; a null rate leaves the playback parameters unchanged.
            if(it.rate == viewModel.playerSettings.selectedSpeed?.rate){
                it.set_selected(true)
            }
        }
        speed.rate?.let{
            player?.playbackParameters = PlaybackParameters(it.toFloat())
        }
    }

    fun getQualities(): MutableList<VodQualityEntity>? {
        // Each list getter returns null unless the list has at least two entries; for qualities,
        // that means Auto plus at least one format.
        return viewModel.playerSettings.formatList.takeIf { it.size > 1 }
    }

    fun getSpeeds(): MutableList<VodSpeedObject>? {
        return playInfoContentOutput?.play_data?.play_speeds?.takeIf { it.size > 1 }
    }

    fun getSubtitles(): MutableList<VodSubtitleDataObject>? {
        return playInfoContentOutput?.subtitles?.takeIf { it.size > 1 }
    }

    fun getAudios(): MutableList<VodAudioDataObject>? {
        return viewModel.playerSettings.languageList.takeIf { it.size > 1 }
    }

    fun changeSubtitle(subtitle: VodSubtitleDataObject) {
        viewModel.playerSettings.selectedSubtitles=subtitle
        playInfoContentOutput?.subtitles?.forEach{
            it.set_selected(false)
            if(it.id == viewModel.playerSettings.selectedSubtitles?.id){
                it.set_selected(true)
            }
        }
        // Choosing the "off" entry only sets isSubtitleOn to false. The text renderer is still
        // enabled, and the preferred language falls back to "fa" when the entry has no code.
        viewModel.playerSettings.isSubtitleOn = (subtitle.id != "off")
        trackSelector?.let{ trackSelector ->
            val parametersBuilder = trackSelector.parameters.buildUpon()
            parametersBuilder.setRendererDisabled(
                getRendererIndex(C.TRACK_TYPE_TEXT),
                false
            )
            parametersBuilder.setPreferredTextLanguage(viewModel.playerSettings.selectedSubtitles?.code?:"fa")

            trackSelector.setParameters(parametersBuilder.build())

        }
    }


    fun needEpisodesButton(): Boolean {
        return viewModel.needEpisodesButton()
    }

    fun onShowOtherEpisodesDialog() {
        (parentFragment as? PlaybackVideoFragment)?.showOtherEpisodesDialog()
        // Playback is paused while the episodes dialog is shown.
        player?.pause()
    }

    fun playMainMedia() {
        // Clearing the ad first makes isPlayingAd false before the main item can raise errors or
        // end events.
        playingAdObject =null
        player?.playWhenReady = false
        // Needs mediaContent, which preparePlayer builds before it loads any ad.
        player?.setMediaItem(mediaContent!!)
        player?.prepare()
        player?.playWhenReady = true
        // The seek to the saved position comes after prepare, and the position is then set to 0 so
        // it is not reused.
        player?.seekTo( lastPositionBeforeAd)
        lastPositionBeforeAd=0
    }

    fun isPlayingChannel():Boolean {
        // Live content counts as a channel only while no ad is playing.
        return (!isPlayingAd()) && (playInfoContentOutput?.play_data?.play_type == PlayType.Live)
    }

    fun changeAudio(audio: VodAudioDataObject) {
        for(item in viewModel.playerSettings.languageList){
            item.set_selected(false)
            // Items are matched by id and the match becomes selectedAudio; the selector is then
            // asked for the chosen audio's language.
            if(item.id == audio.id){
                item.set_selected(true)
                viewModel.playerSettings.selectedAudio=item
            }
        }
        trackSelector?.let{ trackSelector ->
            val builder = trackSelector.parameters.buildUpon()
            builder.setRendererDisabled(
                getRendererIndex(C.TRACK_TYPE_AUDIO),
                false
            )
            builder.setPreferredAudioLanguage(audio.language)
            trackSelector.setParameters(builder.build());
        }

    }

    inner class VideoPlayerSurfaceHolderCallback : SurfaceHolder.Callback {
        /**
         * Attaches the surface and starts the buffered-position reports; surfaceChanged attaches
         * the holder's surface again.
         */
        override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
            player?.setVideoSurface(surfaceHolder.surface)
            mHandler.post(mBufferRunnable)
        }

        override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
            player?.setVideoSurface(surfaceHolder.surface)
        }

        override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
            // Stops the buffered-position reports that surfaceCreated started.
            mHandler.removeCallbacks(mBufferRunnable)
        }
    }

}
