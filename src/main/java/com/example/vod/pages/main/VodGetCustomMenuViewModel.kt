/*
 * Exposes one repository call, loading the custom menu items, to the screen as a
 * SimpleRepositoryBuilder tied to the view model's scope. The nested factory supplies the
 * repository from VodAppModule, because the constructor needs one.
 */
package com.example.vod.pages.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.vod.common.utils.repositoryBuilder.SimpleRepositoryBuilder
import com.example.vod.vod.di.VodAppModule
import com.example.vod.vod.domain.model.output.GetCustomMenuItemsOutput
import com.example.vod.vod.domain.repository.VodRepository

class VodGetCustomMenuViewModel(private val repository: VodRepository) : ViewModel() {
    class VodGetCustomMenuViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return VodGetCustomMenuViewModel(VodAppModule.getRepository()) as T
        }
    }

    /**
     * The arguments are the scope, the module's general error handler, a true flag and Unit as
     * input; the lambda fetches from the injected repository.
     */
    val useCaseGetCustomMenu = SimpleRepositoryBuilder<Unit, GetCustomMenuItemsOutput>(
        viewModelScope,
        VodAppModule.provideVodGeneralErrorHandler(),
        true,
        Unit,
    ) { repository.getCustomMenuItems() }
}
