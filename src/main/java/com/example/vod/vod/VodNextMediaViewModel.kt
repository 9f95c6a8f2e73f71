/*
 * Loads what follows a media through one use case whose Boolean argument picks related media.
 * Otherwise the media type decides between next episode and next media. Episode answers are
 * converted, so every branch except related yields GetNextMediaInfoOutput.
 */
package com.example.vod.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.repositoryBuilder.SimpleRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.input.SectionType
import com.example.vod.vod.domain.model.output.GetNextMediaInfoOutput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.domain.repository.VodRepository
import kotlinx.coroutines.flow.map

/**
 * What to offer when playback ends: on creation the next episode (for an episode) or the next media,
 * both delivered as GetNextMediaInfoOutput; request(true) asks for related media instead.
 */
class VodNextMediaViewModel(
    private val repository: VodRepository,
    private val mediaId: String,
    private val mediaType: VodMediaEntity.MediaType?
) : ViewModel() {
    val nextMediaUseCase = SimpleRepositoryBuilder<Boolean, Any>(
        viewModelScope, VodAppModule.provideVodGeneralErrorHandler(), true, false
    ) { related ->
        when {
            // No start id is passed, and the section is Player.
            related -> repository.getRelated(mediaId, null, SectionType.Player)
            // A null mediaType falls through to getNextMediaInfo. Only Success is converted;
            // Loading and Error pass through unchanged.
            mediaType == VodMediaEntity.MediaType.EPISODE -> repository.getNextEpisodeInfo(mediaId).map {
                // A null hasNext counts as false. For example, an episode with hasNext = null
                // gives GetNextMediaInfoOutput(episode, false).
                if (it is BaseResponse.Success) BaseResponse.Success(GetNextMediaInfoOutput(it.data.nextEpisode, it.data.hasNext == true)) else it
            }
            else -> repository.getNextMediaInfo(mediaId)
        }
    }

    class VodNextMediaViewModelFactory(
        private val mediaId: String,
        private val mediaType: VodMediaEntity.MediaType?,
        trackId: String?
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VodNextMediaViewModel(VodAppModule.repository, mediaId, mediaType) as T
    }
}
