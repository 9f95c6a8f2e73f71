package com.example.vod.vod.di

import com.example.vod.common.data.error.DefaultErrorHandlerImpl
import com.example.vod.common.domain.error.ErrorHandler
import com.example.vod.vod.data.repository.VodRepositoryImpl
import com.example.vod.vod.data.source.network.VodNetworkDataSource
import com.example.vod.vod.domain.repository.VodRepository

/**
 * Hand-made wiring: one repository over the network data source, read both as `repository` and
 * as `getRepository()`.
 */
object VodAppModule {
    /**
     * A new handler on each call, so the repository and each view model hold their own.
     */
    fun provideVodGeneralErrorHandler(): ErrorHandler = DefaultErrorHandlerImpl()

    @JvmField
    val repository: VodRepository = VodRepositoryImpl(VodNetworkDataSource(), provideVodGeneralErrorHandler())

    fun getRepository() = repository
}
