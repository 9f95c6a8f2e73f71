/*
 * Drives three paging view models against a VodRepositoryImpl whose fake data source records each
 * call as a string in calls and answers with a one-item page whose next start id is "next".
 * Setting failNext makes the next call's flow throw an IOException once and clear the flag, so a
 * test can fail exactly one request. Each test checks two things: the call log, and the sequence
 * of observed states reduced by kinds.
 */
package com.example.vod.pages

import android.os.Bundle
import android.os.Looper
import com.example.vod.common.data.error.DefaultErrorHandlerImpl
import com.example.vod.common.domain.model.BaseError
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.pages.category.ListItemsViewModel
import com.example.vod.pages.search.VodSearchViewModel
import com.example.vod.pages.wishlist.VodWishListViewModel
import com.example.vod.vod.data.repository.VodRepositoryImpl
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.output.GetListItemsOutput
import com.example.vod.vod.domain.model.output.GetListingOutput
import com.example.vod.vod.domain.model.output.GetMediaListOutput
import java.io.IOException
import java.time.Duration
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagingViewModelsTest {
    private val calls = mutableListOf<String>()
    /**
     * Read when the data source is asked for a flow, and cleared inside the throwing flow, so only
     * that one call fails and a later retry succeeds.
     */
    private var failNext = false
    private val repository = VodRepositoryImpl(fakeVodDataSource(calls) { call ->
        if (failNext) flow { failNext = false; throw IOException() }
        else flowOf(if (call.startsWith("getListItems")) GetListItemsOutput(null, null, null, "next", true)
        else GetMediaListOutput(null, "next", true))
    }, DefaultErrorHandlerImpl())

    /**
     * Any response that is neither Success nor Error counts as Loading. Errors go by class name,
     * so the wishlist test expects the IOException to show up as an error class named Network.
     */
    private fun <T> kinds(values: List<BaseResponse<T>>) = values.map {
        when (it) { is BaseResponse.Success -> "Success"; is BaseResponse.Error -> it.error.javaClass.simpleName; else -> "Loading" }
    }

    @Test
    fun listRowLoadsFirstPageOnCreationThenPagesWithTheNextStartId() {
        val list = ListObject("l1", type = ListObject.ListObjectType.Media, isChannel = true)
        // The listing holds one Media channel list, l1, and listItems("l1") returns its builder.
        // The first page loads on creation with a null start id, as the first logged call shows.
        val builder = ListItemsViewModel(repository, GetListingOutput(arrayListOf(list))).listItems("l1")
        val seen = mutableListOf<BaseResponse<GetListItemsOutput>>()
        builder.liveData.observeForever { seen += it }
        // Passes back the first page's nextStartId, "next", so the second call carries it.
        // Observing begins after creation, so the first load shows only its Success, followed by
        // Loading and Success for page two.
        builder.nextPage((seen.last() as BaseResponse.Success).data.nextStartId)
        assertEquals(listOf("getListItems(l1,Media,null,true)", "getListItems(l1,Media,next,true)"), calls)
        assertEquals(listOf("Success", "Loading", "Success"), kinds(seen))
    }

    @Test
    fun wishListRetryRepeatsTheFailedPageAndRefreshStartsOver() {
        val useCase = VodWishListViewModel(repository).wishListUseCase
        val seen = mutableListOf<BaseResponse<GetMediaListOutput>>()
        useCase.liveData.observeForever { seen += it }
        // refresh loads from a null start id.
        useCase.refresh()
        // The page "next" fails, giving Loading and then Network. retry asks for that same "next"
        // page again, and refresh starts over from null.
        failNext = true
        useCase.nextPage("next")
        useCase.retry()
        useCase.refresh()
        assertEquals(listOf("getWishList(null)", "getWishList(next)", "getWishList(next)", "getWishList(null)"), calls)
        assertEquals(listOf("Loading", "Success", "Loading", "Network", "Loading", "Success", "Loading", "Success"), kinds(seen))
    }

    @Test
    fun searchSendsOnlyTheLastQueryTypedWithinTheDelay() {
        val useCase = VodSearchViewModel(repository).searchUseCase
        val seen = mutableListOf<BaseResponse<GetMediaListOutput>>()
        useCase.liveData.observeForever { seen += it }
        // Two queries sent 1500 ms apart: the second arrives within the delay, so the first is
        // dropped. Nothing is sent at 1999 ms after the last query, and only "matrix" is sent at
        // 2000 ms, with a single Loading and Success pair.
        useCase.nextPage(null, Bundle().apply { putString("searchText", "ma") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        useCase.nextPage(null, Bundle().apply { putString("searchText", "matrix") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999))
        assertEquals(emptyList<String>(), calls)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf("search(matrix,null)"), calls)
        assertEquals(listOf("Loading", "Success"), kinds(seen))
    }
}
