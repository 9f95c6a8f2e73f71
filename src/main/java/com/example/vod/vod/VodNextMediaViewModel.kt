package com.example.vod.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.utils.repositoryBuilder.SimpleRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.input.SectionType
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.domain.repository.VodRepository

/**
 * What to offer when playback ends: the next episode or next media, asked on creation;
 * request(true) asks for related media instead.
 */
class VodNextMediaViewModel(private val repository: VodRepository, private val mediaId: String) : ViewModel() {
    val nextMediaUseCase = SimpleRepositoryBuilder<Boolean, Any>(
        viewModelScope, VodAppModule.provideVodGeneralErrorHandler(), true, false
    ) { related ->
        if (related) repository.getRelated(mediaId, null, SectionType.Player) else repository.getNextMediaInfo(mediaId)
    }

    class VodNextMediaViewModelFactory(
        private val mediaId: String,
        mediaType: VodMediaEntity.MediaType?,
        trackId: String?
    ) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VodNextMediaViewModel(VodAppModule.repository, mediaId) as T
    }
}
