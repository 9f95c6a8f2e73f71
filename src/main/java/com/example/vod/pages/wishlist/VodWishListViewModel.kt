/*
 * Exposes the wish list as pages fetched from VodRepository, with a factory that builds the view
 * model from VodAppModule's repository; WishListFragment drives it through refresh, nextPage and
 * retry.
 */
package com.example.vod.pages.wishlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import com.example.vod.common.utils.repositoryBuilder.PagingRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.output.GetMediaListOutput
import com.example.vod.vod.domain.repository.VodRepository

class VodWishListViewModel(private val repository: VodRepository) : ViewModel() {
    /**
     * The bundle argument is ignored, so each request depends only on the start id the builder
     * passes in.
     */
    val wishListUseCase = PagingRepositoryBuilder<GetMediaListOutput>(
        viewModelScope = viewModelScope,
        errorHandler = VodAppModule.provideVodGeneralErrorHandler(),
        false,
        null,
        getItem = { startId, _ ->
            repository.getWishList(startId = startId)
        }
    )

    class VodWishListViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return VodWishListViewModel(VodAppModule.repository) as T
        }
    }
}
