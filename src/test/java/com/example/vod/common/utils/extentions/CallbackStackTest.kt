/*
 * Checks how CallbackStack.ObserveStarter routes a LiveData of BaseResponse into its callbacks
 * block. A result counts only when a Loading came before it, each such result reaches onSuccess or
 * onFailed once, and doFinally follows it. The owner is kept RESUMED, so each value set here
 * reaches the observer at once.
 */
package com.example.vod.common.utils.extentions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import com.example.vod.common.domain.model.BaseError
import com.example.vod.common.domain.model.BaseResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbackStackTest {

    /**
     * A lifecycle owner that is RESUMED from the start, so LiveData treats the observer as active
     * without an activity.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun resultsReachCallbacksOnlyOnceAfterLoading() {
        val liveData = MutableLiveData<BaseResponse<String>>()
        val seen = mutableListOf<String>()
        CallbackStack.ObserveStarter(owner, liveData).callbacks {
            onLoading { seen += "loading" }
            onSuccess { seen += "success:$it" }
            onFailed { seen += "failed:${it.javaClass.simpleName}" }
            doFinally = { seen += "finally" }
        }
        // Expected trace: "early" comes before any Loading and is dropped. "repeated" follows "a"
        // with no new Loading, so it is dropped too. The Error after the second Loading reaches
        // onFailed as Network.
        liveData.value = BaseResponse.Success("early")
        liveData.value = BaseResponse.Loading
        liveData.value = BaseResponse.Success("a")
        liveData.value = BaseResponse.Success("repeated")
        liveData.value = BaseResponse.Loading
        liveData.value = BaseResponse.Error(BaseError.Network)
        assertEquals(
            listOf("loading", "success:a", "finally", "loading", "failed:Network", "finally"),
            seen
        )
    }
}
