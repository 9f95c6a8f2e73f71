/*
 * Builds a view model that fetches the details of one cast entry by id through a paging builder
 * running on viewModelScope. The nested factory passes in the module's repository and the caller's
 * id, because the default factory cannot supply constructor arguments.
 */
package com.example.vod.pages.castdetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.output.GetCastDetailsOutput
import com.example.vod.vod.domain.repository.VodRepository

class VodCastDetailsViewModel(
    private val repository: VodRepository,
    private val id : String
) : ViewModel() {

    val castDetailsUseCase = PagingRepositoryBuilder(
        viewModelScope,
        VodAppModule.provideVodGeneralErrorHandler(),
        true,
        null,
        getItem = { _, _ ->
            repository.getCastDetail(id)
        }
    )

    class VodCastDetailsViewModelFactory(private val id: String) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return VodCastDetailsViewModel(
                VodAppModule.getRepository(),
                id,
            ) as T
        }
    }
}
