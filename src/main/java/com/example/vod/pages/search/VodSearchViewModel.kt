/*
 * Exposes a paged search over VodRepository to the search screen, with a factory that builds the
 * view model from VodAppModule's repository.
 */
package com.example.vod.pages.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.output.GetMediaListOutput
import com.example.vod.vod.domain.repository.VodRepository

class VodSearchViewModel(private val repository: VodRepository) : ViewModel() {
    /**
     * Each page request calls repository.search with the start id it is given and the bundle's
     * "searchText" string, so a null bundle or a missing key passes a null query; requests run in
     * viewModelScope and are cancelled when the view model is cleared.
     */
    val searchUseCase = PagingRepositoryBuilder<GetMediaListOutput>(
        viewModelScope = viewModelScope,
        errorHandler = VodAppModule.provideVodGeneralErrorHandler(),
        false,
        null,
        delay = 2000L,
        getItem = { startId, bundle ->
            repository.search(query = bundle?.getString("searchText"), startId = startId)
        }
    )

    class VodSearchViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return VodSearchViewModel(VodAppModule.repository) as T
        }
    }
}
