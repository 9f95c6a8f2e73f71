package com.example.vod.common.utils.repositoryBuilder

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.vod.common.domain.error.ErrorHandler
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * One-shot loader: each request posts Loading, then Success or Error, each wrapped in an Event so a
 * result is handled once. A new request cancels the one still running.
 */
class SimpleRepositoryBuilder<P, T>(
    private val viewModelScope: CoroutineScope,
    private val errorHandler: ErrorHandler,
    loadAtInit: Boolean,
    private var param: P,
    private val getItem: suspend (P) -> Flow<BaseResponse<T>>
) {
    private val mutableLiveData = MutableLiveData<Event<BaseResponse<T>>>()
    val liveData: LiveData<Event<BaseResponse<T>>> = mutableLiveData
    private var job: Job? = null

    init {
        // Uses the constructor's param, which retry also falls back to until request is called.
        if (loadAtInit) request(param)
    }

    fun request(param: P) {
        // Stored before the call, so retry repeats the last param even when that request failed.
        this.param = param
        // The old request's later responses are dropped, so a slow earlier answer never overwrites
        // a newer one.
        job?.cancel()
        job = viewModelScope.launch {
            // Errors become an Error response. Setting value needs the main thread, so the scope
            // must dispatch on Main.
            getItem(param).catch { emit(BaseResponse.Error(errorHandler.getError(it))) }
                .collect { mutableLiveData.value = Event(it) }
        }
    }

    fun retry() = request(param)

    fun cancel() {
        job?.cancel()
    }
}
