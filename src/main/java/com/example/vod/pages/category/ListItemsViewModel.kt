/*
 * Gives access to one paging builder per list id among the lists of a single listing, through the
 * map that lazyMap builds. Each builder's loader finds that list in the listing and fetches pages
 * from the repository with the list's type, the start id it is given and the channel flag.
 */
package com.example.vod.pages.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.output.GetListItemsOutput
import com.example.vod.vod.domain.model.output.GetListingOutput
import com.example.vod.vod.domain.repository.VodRepository
import com.example.vod.vod.util.lazyMap
import kotlinx.coroutines.flow.flowOf

class ListItemsViewModel(
    private val repository: VodRepository,
    private val listing: GetListingOutput
) : ViewModel() {

    private val listItemsBuilders =
        lazyMap<String, PagingRepositoryBuilder<GetListItemsOutput>> { listId ->
            PagingRepositoryBuilder(
                viewModelScope, VodAppModule.provideVodGeneralErrorHandler(), true, null
            ) { startId, _ ->
                val list = listing.lists?.firstOrNull { it.list_id == listId }
                // An unknown list id or a list with no type yields an empty flow, so nothing is
                // loaded for it.
                if (list == null || list.type == null)
                    flowOf<BaseResponse<GetListItemsOutput>>()
                else
                    repository.getListItems(listId, list.type!!, startId, list.isChannel)
            }
        }

    fun listItems(listId: String): PagingRepositoryBuilder<GetListItemsOutput> {
        return listItemsBuilders.getValue(listId)
    }

    class ListItemsViewModelFactory(private val listing: GetListingOutput) :
        ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The repository always comes from VodAppModule. The unchecked cast holds only when
            // ListItemsViewModel is the class requested.
            return ListItemsViewModel(VodAppModule.repository, listing) as T
        }
    }

}
