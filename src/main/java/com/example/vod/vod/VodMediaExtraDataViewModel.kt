/*
 * Backs a media's extra sections through viewModelScope and the shared error handler. Related
 * media are paged with the builder's start id. Each season gets its own paging use case, created
 * on first request and kept for the ViewModel's lifetime.
 */
package com.example.vod.vod

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.input.SeasonEpisodesSectionType
import com.example.vod.vod.domain.model.input.SectionType
import com.example.vod.vod.domain.model.output.GetSeasonsEpisodesOutput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.domain.repository.VodRepository

/**
 * A media's related media, page by page from creation, and its episodes, loaded once per season.
 */
class VodMediaExtraDataViewModel(
    private val repository: VodRepository,
    private val media: VodMediaEntity,
    private val type: SeasonEpisodesSectionType
) : ViewModel() {
    private val errorHandler = VodAppModule.provideVodGeneralErrorHandler()
    /**
     * Keyed by season id with one LiveData per season, so asking for a season again returns the
     * same LiveData instead of building a new use case.
     */
    private val episodes = HashMap<String, LiveData<BaseResponse<GetSeasonsEpisodesOutput>>>()

    /**
     * The section type is mapped by constant name. If a SeasonEpisodesSectionType constant has no
     * SectionType of the same name, valueOf throws IllegalArgumentException.
     */
    val relatedUseCase = PagingRepositoryBuilder(viewModelScope, errorHandler, true, null) { startId, _ ->
        repository.getRelated(media.mediaId, startId, SectionType.valueOf(type.name))
    }

    fun episodesLiveData(seasonId: String) = episodes.getOrPut(seasonId) {
        PagingRepositoryBuilder(viewModelScope, errorHandler, true, null) { startId, _ ->
            repository.getEpisodes(media.mediaId, seasonId, startId, type)
        }.liveData
    }

    class VodMediaExtraDataViewModelFactory(
        private val media: VodMediaEntity,
        private val type: SeasonEpisodesSectionType
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VodMediaExtraDataViewModel(VodAppModule.repository, media, type) as T
    }
}
