/*
 * Leanback transport-controls glue for the ExoPlayer adapter. It adds rewind, forward, settings
 * and episodes buttons, sends their clicks to the adapter, and opens a settings dialog that reads
 * its lists from the adapter and writes the chosen options back. Live playback gets only the
 * settings button. Built-in scrubbing is off, but clicks on the custom row presenter's progress
 * bar still seek. While the overlay is hidden, left and right keys only reveal it, and detaching
 * destroys a disk-backed seek provider.
 */
package com.example.vod.pages.player

import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.PlaybackRowPresenter
import com.example.vod.pages.player.leanback.MyPlaybackRowPresenter
import com.example.vod.pages.player.leanback.MyPlaybackTransportControlGlue
import com.example.vod.presenters.views.SettingsAlertDialog
import com.example.vod.vod.domain.model.VodQualityEntity
import com.example.vod.vod.domain.model.output.PlayType
import com.example.vod.vod.domain.model.output.VodAudioDataObject
import com.example.vod.vod.domain.model.output.VodSpeedObject
import com.example.vod.vod.domain.model.output.VodSubtitleDataObject

open class BasicTransportControlsGlue(
    context: Context, playerAdapter: ExoPlayerAdapter, private val playType: PlayType
) :
    MyPlaybackTransportControlGlue<ExoPlayerAdapter>(context, playerAdapter) {
    /**
     * Each action is created once, so onActionClicked can match the clicked action against these
     * same fields.
     */
    private val forwardAction = ForwardAction(context)
    private val rewindAction = RewindAction(context)
    private val settingsAction = SettingAction(context)
    private val episodesAction = EpisodesAction(context)

    init {
        // This turns off leanback's own seek handling; seeking comes instead through the
        // progress-bar click listener set in onCreateRowPresenter.
        isSeekEnabled = false
    }

    override fun onCreateSecondaryActions(secondaryActionsAdapter: ArrayObjectAdapter) {
        // Live streams show only settings, without the base secondary actions, rewind, forward or
        // episodes.
        if (playType == PlayType.Live) {
            secondaryActionsAdapter.add(settingsAction)
        } else {
            super.onCreateSecondaryActions(secondaryActionsAdapter)
            secondaryActionsAdapter.add(rewindAction)
            secondaryActionsAdapter.add(forwardAction)
            secondaryActionsAdapter.add(settingsAction)
            // The episodes button is added only when the adapter reports that it is needed.
            if (playerAdapter.needEpisodesButton()) secondaryActionsAdapter.add(
                episodesAction
            )
        }
    }

    override fun onActionClicked(action: Action) {
        when (action) {
            forwardAction -> {
                this@BasicTransportControlsGlue.playerAdapter.fastForward()
            }
            rewindAction -> {
                this@BasicTransportControlsGlue.playerAdapter.rewind()
            }
            settingsAction -> {
                openSettingsDialog(playType == PlayType.Live)
            }
            episodesAction -> {
                this@BasicTransportControlsGlue.playerAdapter.onShowOtherEpisodesDialog()
            }
            else -> {
                super.onActionClicked(action)
            }
        }
        // This runs after every click, including ones passed to super, so the progress display
        // reflects a rewind or fast forward at once.
        onUpdateProgress()
    }

    private fun openSettingsDialog(isLive: Boolean) {
        val dialog = SettingsAlertDialog(context, isLive,
            object : SettingsAlertDialog.OnApplySettingListener {
                override fun onChangeQuality(quality: VodQualityEntity) {
                    this@BasicTransportControlsGlue.playerAdapter?.changeQuality(quality)
                }

                override fun onChangeSpeed(speed: VodSpeedObject) {
                    this@BasicTransportControlsGlue.playerAdapter?.changeSpeed(speed)
                }

                override fun onChangeSubtitle(subtitle: VodSubtitleDataObject) {
                    this@BasicTransportControlsGlue.playerAdapter?.changeSubtitle(subtitle)
                }

                override fun provideQualities(): List<VodQualityEntity>? {
                    return this@BasicTransportControlsGlue.playerAdapter.getQualities()
                }

                override fun provideSpeeds(): List<VodSpeedObject>? {
                    return this@BasicTransportControlsGlue.playerAdapter.getSpeeds()
                }

                override fun provideSubtitles(): List<VodSubtitleDataObject>? {
                    return this@BasicTransportControlsGlue.playerAdapter.getSubtitles()
                }

                override fun provideAudios(): List<VodAudioDataObject>? {
                    return this@BasicTransportControlsGlue.playerAdapter.getAudios()
                }

                override fun onChangeAudio(audio: VodAudioDataObject) {
                    this@BasicTransportControlsGlue.playerAdapter?.changeAudio(audio)
                }
            })
        dialog.show()
        // Non-live playback pauses while the dialog is open and live keeps playing; dismissing the
        // dialog resumes playback in both cases.
        playerAdapter.player?.playWhenReady = isLive
        dialog.setOnDismissListener {
            playerAdapter.player?.playWhenReady = true
        }
    }

    override fun onCreateRowPresenter(): PlaybackRowPresenter {
        val presenter = MyPlaybackRowPresenter()
        presenter.onProgressBarClickListener = object : OnProgressBarClickListener {
            override fun onProgressClicked(position: Long) {
                // The presenter supplies the clicked position, which goes straight to the glue's
                // seekTo.
                this@BasicTransportControlsGlue.seekTo(position)
            }
        }
        return presenter
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        val glueHost = host
        // While the controls overlay is hidden, a left/right press only shows the overlay
        if (glueHost?.isControlsOverlayVisible != true && event.repeatCount <= 0) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Held-key repeats (repeatCount above 0) skip this block; only the down event
                    // of a fresh press shows the overlay and is consumed, while its up event is
                    // left unhandled.
                    if (event.action != KeyEvent.ACTION_DOWN) return false
                    glueHost.showControlsOverlay(true)
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (event.action != KeyEvent.ACTION_DOWN) return false
                    glueHost.showControlsOverlay(true)
                    return true
                }
                else -> {
                    return super.onKey(v, keyCode, event)
                }
            }
        }
        return super.onKey(v, keyCode, event)
    }

    fun showOrHideMainAction(show: Boolean) {
        val presenter =
            playbackRowPresenter as? MyPlaybackRowPresenter ?: return
        presenter.mainControlCallback?.onShowOrHideControl(show)
    }

    override fun onDetachedFromHost() {
        super.onDetachedFromHost()
        // Only a PlaybackSeekDiskDataProvider is destroyed; any other provider, or none, is left
        // as is.
        val provider = seekProvider as? PlaybackSeekDiskDataProvider
        provider?.destroy()
    }

    /**
     * The adapter answers this; the glue holds no ad state of its own.
     */
    fun isPlayingAd(): Boolean {
        return playerAdapter.isPlayingAd()
    }
}
