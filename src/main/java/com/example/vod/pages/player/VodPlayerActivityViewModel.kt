/*
 * Backs a video player screen: it keeps the viewer's player settings, holds the timed skip ranges,
 * messages and commercials of the playing media, and matches them against a playback position
 * given in milliseconds. The screen first hands each list to its process method, then polls the
 * matching find method with the current position. Playback position, session time and commercial
 * views are reported through the repository's flows. Episodes of the current season are loaded
 * page by page through a paging builder.
 */
package com.example.vod.pages.player

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.logger.MyLog
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.VodPlayCommercialObject
import com.example.vod.vod.domain.model.VodPlayMessageObject
import com.example.vod.vod.domain.model.VodPlaySkipObject
import com.example.vod.vod.domain.model.VodQualityEntity
import com.example.vod.vod.domain.model.input.SeasonEpisodesSectionType
import com.example.vod.vod.domain.model.output.VodAudioDataObject
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.domain.model.output.VodSpeedObject
import com.example.vod.vod.domain.model.output.VodSubtitleDataObject
import com.example.vod.vod.domain.repository.VodRepository

import ir.jallavan.vod.domain.model.input.ViewCommercialInput

import java.util.concurrent.CancellationException

import kotlin.math.abs

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class VodPlayerActivityViewModel(
    private val repository: VodRepository,
    val media: VodMediaEntity
) : ViewModel() {


    /**
     * Mutable player state. The two lists are the options on offer, and the selected fields are
     * the viewer's choices; -1 is the position that reset restores.
     */
    class PlayerSettings {
        val formatList = ArrayList<VodQualityEntity>()
        val languageList = ArrayList<VodAudioDataObject>()
        var playerCurrentPosition: Long = -1

        var selectedQuality: VodQualityEntity? = null
        var selectedSpeed: VodSpeedObject? = null
        var selectedLanguage: Int = 0
        var selectedSubtitles: VodSubtitleDataObject? = null
        var selectedAudio: VodAudioDataObject? = null
        var isSubtitleOn: Boolean = false


        /**
         * With false, only the two option lists are cleared and the choices and position stay.
         * With true, every field returns to its starting value.
         */
        fun reset(andSettings: Boolean) {
            formatList.clear()
            languageList.clear()
            if (andSettings) {
                isSubtitleOn = false
                playerCurrentPosition = -1
                selectedQuality = null
                selectedSpeed = null
                selectedLanguage = 0
                selectedSubtitles = null
                selectedAudio = null
            }
        }
    }


    var playerSettings: PlayerSettings = PlayerSettings()

    val currentPlayingMedia: VodMediaEntity get() = media
    val currentPlayingMediaId: String get() = media.mediaId


    /**
     * Every model is built with VodAppModule.repository. The unchecked cast assumes that the
     * requested class is this ViewModel.
     */
    class Factory constructor(private val media: VodMediaEntity) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return VodPlayerActivityViewModel(
                VodAppModule.repository, media
            ) as T
        }
    }


    /**
     * Runs in viewModelScope, so a save still running when the ViewModel is cleared is cancelled.
     * Only CancellationException is caught here.
     */
    fun savePlayerPosition(position: Long) {
        viewModelScope.launch {
            try {
                repository.setPlayPosition(currentPlayingMediaId, position)
                    .collect { Log.d("mediahub", "savePlayerPosition: $it") }
            } catch (ex: CancellationException) {
                Log.e("mediahub", "savePlayerPositionError: $ex")
            }
        }
    }


    // The last reports go out as the player closes, when viewModelScope is already cancelled.
    private val reportScope = MainScope()

    fun setSessionPlayDuration(sessionId: String, time: Int) {
        reportScope.launch {
            try {
                repository.setSessionPlayDuration(sessionId, time)
                    .collect { MyLog.e("mediahub vod", "setSessionPlayDuration: $it") }
            } catch (ex: CancellationException) {
            }
        }
    }
    //-----------------------------------------------------------------------------------

    private var playSkipArray: List<VodPlaySkipObject>? = null
    /**
     * Each list stays null until its process method is called, and while null the matching find
     * method returns null.
     */
    private var streamTimeMessages: List<VodPlayMessageObject>? = null
    private var viewTimeMessages: List<VodPlayMessageObject>? = null
    private var playCommercialsArray: List<VodPlayCommercialObject>? = null

    fun processPlaySkip(playSkipArray: ArrayList<VodPlaySkipObject>?) {
        this.playSkipArray = playSkipArray
    }

    fun processPlayMessage(playMessageArray: ArrayList<VodPlayMessageObject>?) {
        // Messages with any other time_type are dropped. A null input sets both lists to null.
        this.streamTimeMessages =
            playMessageArray?.filter { it.time_type == VodPlayMessageObject.TimeTypeEnum.StreamTime }
        this.viewTimeMessages =
            playMessageArray?.filter { it.time_type == VodPlayMessageObject.TimeTypeEnum.ViewTime }
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not reach it. The objects
     * themselves are shared, so the processed flags set later are visible to the caller.
     */
    fun processPlayCommercials(commercials: ArrayList<VodPlayCommercialObject>) {
        val litsResult = ArrayList<VodPlayCommercialObject>()
        litsResult.addAll(commercials)
        this.playCommercialsArray = litsResult
    }

    /**
     * Skip times are in seconds. The start is inclusive, the end is exclusive, and the text must
     * not be empty. For example, start 10 and end 20 match position 10000 but not 20000. Both
     * times must be non-null, because !! throws otherwise.
     */
    fun findPlaySkipIfExist(position: Long): VodPlaySkipObject? {
        return this.playSkipArray?.firstOrNull {
            it.start_time!! * 1000 <= position && it.end_time!! * 1000L > position &&
                    !it.text.isNullOrEmpty()
        }
    }

    /**
     * The position is cut to whole seconds by integer division, and both ends are inclusive. For
     * example, 15999 ms becomes 15, which matches start 15 and end 15. Returns every match, which
     * may be an empty list.
     */
    fun findStreamMessageIfExist(position: Long): List<VodPlayMessageObject>? {
        return this.streamTimeMessages?.filter {
            it.start_time!!.toLong() <= position / 1000 && it.end_time!! >= position / 1000
        }
    }

    /**
     * Applies the same seconds window test to the view-time messages.
     */
    fun findViewTimeMessageIfExist(position: Long): List<VodPlayMessageObject>? {
        return this.viewTimeMessages?.filter {
            it.start_time!!.toLong() <= position / 1000 && it.end_time!! >= position / 1000
        }
    }


    /**
     * False when seasons is null or empty.
     */
    fun needEpisodesButton(): Boolean {
        return !this.media.seasons.isNullOrEmpty()
    }

    /**
     * Matches when the position is within 1000 ms either side of the start. For example, start 30
     * matches 29000 through 31000. The first unprocessed match is marked processed, so each
     * commercial is returned at most once.
     */
    fun findCommercialAtPos(position: Long): VodPlayCommercialObject? {
        val res = this.playCommercialsArray?.firstOrNull {
            abs(it.start_time * 1000L - position) <= 1000 && !it.processed
        }
        res?.let {
            it.processed = true
        }
        return res
    }


    /**
     * Sent on reportScope, the same scope as setSessionPlayDuration.
     */
    fun viewCommercial(
        commercialId: String,
        viewType: ViewCommercialInput.ViewType,
        viewTime: Int
    ) {
        reportScope.launch {
            try {
                repository.viewCommercial(commercialId, viewType, viewTime)
                    .collect { Log.d("mediahub", "viewCommercial: $it") }
            } catch (ex: CancellationException) {
                Log.e("mediahub", "viewCommercial: $ex")
            }
        }
    }


    /**
     * Episodes of the playing media's season, one page per loadMoreEpisode, each starting after the
     * last episode loaded (at first, after the given media); an empty page ends the list.
     */
    val episodesUseCase = PagingRepositoryBuilder(viewModelScope, VodAppModule.provideVodGeneralErrorHandler(), false, null) { startId, _ ->
        repository.getEpisodes(media.mediaId, media.seasonId.orEmpty(), startId, SeasonEpisodesSectionType.Player)
    }

    /**
     * False only when the latest Success holds an empty episodes list. It is true before any
     * Success arrives, or when the data or episodes are null.
     */
    fun canLoadMore() = (episodesUseCase.liveData.value as? BaseResponse.Success)?.data?.episodes?.isEmpty() != true

    /**
     * Pages after the id of the last loaded episode. When the current value is not a Success or
     * holds no episodes, it falls back to the given media's id.
     */
    fun loadMoreEpisode(media: VodMediaEntity) =
        episodesUseCase.nextPage(((episodesUseCase.liveData.value as? BaseResponse.Success)?.data?.episodes?.lastOrNull() ?: media).mediaId)

    fun cancelLoadingEpisodes() = episodesUseCase.cancel()

}
