/*
 * Fetches the media related to one cast id, one page at a time, through a paging builder tied to
 * viewModelScope. The nested factory passes in the shared repository and the id.
 */
package com.example.vod.pages.castdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.output.GetCastMediasOutput
import com.example.vod.vod.domain.repository.VodRepository

class VodRelatedMediaViewModel(
    private val repository: VodRepository,
    private val id : String
) : ViewModel() {

    val castMediaUseCase = PagingRepositoryBuilder(
        viewModelScope,
        VodAppModule.provideVodGeneralErrorHandler(),
        true,
        null,
        getItem = { page, _ ->
            repository.getCastMedias(id = id, nextPage = page)
        }
    )

    class VodRelatedMediaViewModelFactory(private val id: String) : ViewModelProvider.NewInstanceFactory() {
        // The cast is unchecked because create ignores modelClass and always returns this view
        // model.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return VodRelatedMediaViewModel(
                VodAppModule.getRepository(),
                id,
            ) as T
        }
    }
}
