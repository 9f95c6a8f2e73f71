/*
 * Fetches a listing's items through a simple builder on viewModelScope, with no page argument. The
 * nested factory passes in the repository and the listing id.
 */
package com.example.vod.pages.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.utils.repositoryBuilder.SimpleRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.output.GetListingOutput
import com.example.vod.vod.domain.repository.VodRepository

class CustomListingItemsViewModel(
    private val repository: VodRepository,
    private val listingId: String,
) : ViewModel() {

    val listingItemsUseCase = SimpleRepositoryBuilder(
        viewModelScope,
        VodAppModule.provideVodGeneralErrorHandler(),
        true,
        Unit,
        getItem = {
            repository.getListingItems(id = listingId)
        }
    )

    class CustomListingItemsViewModelFactory(private val listingId: String) : ViewModelProvider.NewInstanceFactory() {
        // The cast is unchecked because create ignores modelClass and always builds this view
        // model.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CustomListingItemsViewModel(
                VodAppModule.getRepository(),
                listingId
            ) as T
        }
    }
}
