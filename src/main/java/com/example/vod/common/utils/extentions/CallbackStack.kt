/*
 * Adapts a LiveData of BaseResponse so a screen registers success, failure, loading and finally
 * lambdas once. ObserveStarter builds a CallbackStack from a block, then observes with the owner's
 * lifecycle and routes each emitted state to the matching lambda.
 */
package com.example.vod.common.utils.extentions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.example.vod.common.domain.model.BaseError
import com.example.vod.common.domain.model.BaseResponse

class CallbackStack<T> {
    var onSuccess: ((T) -> Unit)? = null
    var onFailed: ((BaseError) -> Unit)? = null
    var onLoading: (() -> Unit)? = null
    var doFinally: (() -> Unit)? = null

    fun onSuccess(cb: (T) -> Unit) {
        this.onSuccess = cb
    }

    fun onFailed(cb: (BaseError) -> Unit) {
        this.onFailed = cb
    }

    fun onLoading(cb: () -> Unit) {
        this.onLoading = cb
    }

    class ObserveStarter<T>(
        private val owner: LifecycleOwner,
        private val liveData: LiveData<BaseResponse<T>>
    ) {
        var isStarted = false

        /**
         * The action block runs before observing starts, so every callback, including doFinally,
         * which is set through its property, must be assigned inside it.
         */
        fun callbacks(action: CallbackStack<T>.() -> Unit) {
            val stack = CallbackStack<T>().also(action)
            // Success and error results are only delivered after a Loading state has been observed
            liveData.observe(owner) {
                when {
                    it is BaseResponse.Loading -> {
                        isStarted = true
                        stack.onLoading?.invoke()
                    }

                    it is BaseResponse.Success -> {
                        if (isStarted) stack.onSuccess?.invoke(it.data)
                    }

                    it is BaseResponse.Error && isStarted -> {
                        stack.onFailed?.invoke(it.error)
                    }

                }
                // Any non-Loading value closes a started cycle. For Loading, Success, Success, the
                // first Success runs onSuccess and then doFinally, and the second runs nothing.
                if (it !is BaseResponse.Loading && isStarted) {
                    isStarted = false
                    stack.doFinally?.invoke()
                }
            }
        }
    }

}
