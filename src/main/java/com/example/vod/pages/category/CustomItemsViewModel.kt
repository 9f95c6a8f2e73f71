/*
 * Fetches the items of one list page by page. An optional type and a channel flag narrow each
 * request. The factory carries all three values into the view model, which passes them unchanged
 * with every page request.
 */
package com.example.vod.pages.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.output.GetListItemsOutput
import com.example.vod.vod.domain.repository.VodRepository

class CustomItemsViewModel(
    private val repository: VodRepository,
    private val listId: String,
    private val type: ListObject.ListObjectType?,
    private val isChannel : Boolean
) : ViewModel() {

    val customItemsUseCase = PagingRepositoryBuilder(
        viewModelScope,
        VodAppModule.provideVodGeneralErrorHandler(),
        true,
        null,
        getItem = { page, _ ->
            repository.getListItems(id = listId, type = type, nextPage = page, isChannel = isChannel)
        }
    )

    class CustomItemsViewModelFactory(private val listId: String, private val type: ListObject.ListObjectType?, private val isChannel : Boolean) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CustomItemsViewModel(
                VodAppModule.getRepository(),
                listId,
                type,
                isChannel
            ) as T
        }
    }
}
