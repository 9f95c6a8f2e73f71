/*
 * Holds the state of one media's detail page. Each use case wraps a repository flow in a builder
 * that is handed viewModelScope and the shared general error handler. The main play info is
 * requested on demand with an id and can be cancelled. Actions on the media are sent and their
 * results dropped.
 */
package com.example.vod.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.common.utils.repositoryBuilder.SimpleRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.domain.repository.VodRepository
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * One media's page: loads the media (by share string when given, else by id) on creation; the
 * suggested episode and the trailer's play info load when first read. media is the entity to play.
 */
class VodMediaDetailViewModel(
    private val repository: VodRepository,
    private val mediaId: String,
    private val shareString: String?,
    var trackId: String?
) : ViewModel() {
    private val errorHandler = VodAppModule.provideVodGeneralErrorHandler()
    var media: VodMediaEntity? = null

    /**
     * A share string wins over the id: when shareString is non-null, the media is looked up by it
     * and mediaId is not used. trackId is passed as the referral code. Both builder arguments are
     * ignored.
     */
    val useCaseGetMediaDetail = PagingRepositoryBuilder(viewModelScope, errorHandler, true, null) { _, _ ->
        if (shareString != null) repository.getMediaByShareString(shareString, trackId) else repository.getMedia(mediaId, trackId)
    }

    val suggestedEpisodeInfoUseCase by lazy {
        // Uses the id from the loaded detail while the detail LiveData holds a Success, and
        // otherwise falls back to mediaId. For example, if the page was opened by share string and
        // the detail has not yet arrived, the constructor's mediaId is sent.
        PagingRepositoryBuilder(viewModelScope, errorHandler, true, null) { _, _ ->
            repository.getPlaySuggestedEpisode((useCaseGetMediaDetail.liveData.value as? BaseResponse.Success)?.data?.media?.mediaId ?: mediaId)
        }
    }

    val playTrailerInfoUseCase by lazy {
        // media is read when the builder runs the lambda, not when the use case is created.
        // Nothing in this class sets media, so getPlayInfo receives a null id unless a caller has
        // set it first.
        PagingRepositoryBuilder(viewModelScope, errorHandler, true, null) { _, _ ->
            repository.getPlayInfo(media?.mediaId, GetPlayInfoInput.TypeEnum.Trailer, trackId)
        }
    }

    /**
     * Starts with mediaId as its argument, and getPlayInfo(id) supplies a new one. trackId is read
     * at each call, so changing it affects later requests.
     */
    val playInfoUseCase = SimpleRepositoryBuilder(viewModelScope, errorHandler, false, mediaId) {
        repository.getPlayInfo(it, GetPlayInfoInput.TypeEnum.Main, trackId)
    }

    fun getPlayInfo(mediaId: String) = playInfoUseCase.request(mediaId)

    fun cancelGetPlayInfo() = playInfoUseCase.cancel()

    fun actionOnMedia(mediaId: String, action: ActionOnMediaInput.Action, trackId: String?) {
        // collect() with no action only runs the flow to completion. The repository delivers
        // failures as Error values, which are simply discarded here.
        viewModelScope.launch { repository.actionOnMedia(mediaId, action, trackId).collect() }
    }

    class VodMediaDetailViewModelFactory(
        private val mediaId: String,
        private val shareString: String?,
        private val trackId: String?
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds this ViewModel over the shared
         * VodAppModule.repository, so the cast holds only when VodMediaDetailViewModel is
         * requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VodMediaDetailViewModel(VodAppModule.repository, mediaId, shareString, trackId) as T
    }
}
