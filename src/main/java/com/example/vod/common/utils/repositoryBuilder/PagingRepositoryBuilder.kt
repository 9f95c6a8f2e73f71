package com.example.vod.common.utils.repositoryBuilder

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.vod.common.domain.error.ErrorHandler
import com.example.vod.common.domain.model.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * Paged loader: nextPage runs the page lambda for a start id (null is the first page) and posts each
 * BaseResponse it yields. A new request cancels the one still running; with a delay it waits that
 * long first, so quick successive requests (typing a search) send only the last one.
 */
class PagingRepositoryBuilder<T>(
    private val viewModelScope: CoroutineScope,
    private val errorHandler: ErrorHandler,
    loadAtInit: Boolean,
    private val initialStartId: String?,
    private val delay: Long = 0L,
    private val getItem: suspend (startId: String?, bundle: Bundle?) -> Flow<BaseResponse<T>>,
) {
    private val mutableLiveData = MutableLiveData<BaseResponse<T>>()
    val liveData: LiveData<BaseResponse<T>> = mutableLiveData
    private var job: Job? = null
    private var lastStartId = initialStartId
    private var lastBundle: Bundle? = null

    init {
        if (loadAtInit) nextPage(initialStartId)
    }

    fun nextPage(startId: String?, bundle: Bundle? = null) {
        // Both are recorded before the request runs, so retry repeats a page that failed.
        lastStartId = startId
        lastBundle = bundle
        // Cancelling drops the old request's remaining responses. During the delay it stops the
        // old request before getItem is ever called.
        job?.cancel()
        job = viewModelScope.launch {
            if (delay > 0) kotlinx.coroutines.delay(delay)
            // An upstream error becomes an Error response posted like any other. Setting value
            // needs the main thread, so the scope must dispatch on Main.
            getItem(startId, bundle).catch { emit(BaseResponse.Error(errorHandler.getError(it))) }
                .collect { mutableLiveData.value = it }
        }
    }

    /**
     * Goes back to the first page but keeps the last bundle, for example the current search
     * filter.
     */
    fun refresh() = nextPage(initialStartId, lastBundle)

    fun retry() = nextPage(lastStartId, lastBundle)

    fun cancel() {
        job?.cancel()
    }
}
