package com.example.vod.common.utils.extentions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.example.vod.common.domain.model.BaseResponse

/** Starts observing these results for owner; callbacks { } then says what to do with each. */
fun <T> LiveData<BaseResponse<T>>.with(owner: LifecycleOwner): CallbackStack.ObserveStarter<T> =
    CallbackStack.ObserveStarter(owner, this)
