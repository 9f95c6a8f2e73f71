/*
 * Exercises the search page through the on-screen Keyboard as a remote would, then drives the
 * search use case alone. openSearch opens the home screen, presses the search button and switches
 * the keyboard language. type then focuses and centre-presses each character key in turn, and
 * results reads the media ids held by the fragment's list row adapter. The tests cover a typed
 * title, dropping below three characters, a failed request with retry and paging, and a superseded
 * query whose late answer must not land.
 */
package com.example.vod.pages.search

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import androidx.leanback.widget.HorizontalGridView
import com.example.vod.StandIn
import com.example.vod.StandIn.views
import com.example.vod.common.data.error.DefaultErrorHandlerImpl
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.pages.fakeVodDataSource
import com.example.vod.pages.MediaDetailsFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.views.Keyboard
import com.example.vod.vod.data.repository.VodRepositoryImpl
import com.example.vod.vod.domain.model.output.GetMediaListOutput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import java.time.Duration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.flow
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchJobTest {
    @After
    fun end() = StandIn.close()

    private lateinit var activity: MainActivity
    /**
     * Getters, so each read finds the current fragment, keyboard and adapter contents.
     */
    private val search get() = activity.supportFragmentManager.fragments.filterIsInstance<SearchFragment>().first()
    private val keyboard get() = views(search.requireView()).filterIsInstance<Keyboard>().first()
    private val results get() = (0 until search.listRowAdapter.size()).map { (search.listRowAdapter.get(it) as VodMediaEntity).mediaId }


    private fun press(code: Int) {
        val now = SystemClock.uptimeMillis()
        // Down and up share one timestamp and a repeat count of 0, so each press counts as a
        // single fresh press.
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
    }

    /** Moves to a key and presses it, as the remote does (focus + center). */
    private fun click(key: View) {
        key.requestFocus()
        StandIn.settle(100)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /**
     * Takes the first CharKeyView whose char matches exactly, so case matters and a character with
     * no key throws NoSuchElementException.
     */
    private fun type(text: String) = text.forEach { c -> click(views(keyboard).first { it is Keyboard.CharKeyView && it.char == c }) }

    private fun openSearch() {
        // Read only for its side effect, before home() is called.
        StandIn.server
        activity = StandIn.home()
        activity.btnSearch.requestFocus()
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is SearchFragment && it.view != null } }
        click(keyboard.languageKey) // Persian → English (upper case first)
    }

    @Test
    fun typedTitleFindsTheMediasAndOpensOne() {
        openSearch()
        type("SECOND")
        StandIn.settle(10000) { results.isNotEmpty() }
        // SECOND matches m3 alone; the first card of the grid then opens MediaDetailsFragment for
        // m3.
        assertEquals(listOf("m3"), results)
        val grid = views(search.requireView()).filterIsInstance<HorizontalGridView>().first()
        StandIn.settle(5000) { grid.childCount > 0 }
        click(grid.getChildAt(0))
        // Pending transactions run so the details fragment exists when checked.
        activity.supportFragmentManager.executePendingTransactions()
        assertEquals("m3", activity.supportFragmentManager.fragments.filterIsInstance<MediaDetailsFragment>().single().mediaId)
    }

    @Test
    fun underThreeCharactersClearsTheResultsAndTheQueryStillPending() {
        openSearch()
        type("FREE")
        StandIn.settle(10000) { results.isNotEmpty() }
        // FREE matches m1 and m3.
        assertEquals(listOf("m1", "m3"), results)
        // The keyboard's backspace is the last child of its fourth row.
        val backspace = keyboard.linearLayoutRows[3].run { getChildAt(childCount - 1) }
        val query = views(search.requireView()).filterIsInstance<EditText>().first()
        val typed = query.text.toString()
        query.requestFocus()
        // Cursor at the end so the field's delete removes the last character.
        query.setSelection(query.length())
        press(KeyEvent.KEYCODE_DEL) // the field's own delete, "fre": a new query, the old results go at once
        assertEquals(emptyList<String>(), results)
        click(backspace) // the keyboard goes on from the field's text, "fr": sends nothing, and "fre" never lands
        // Two characters gone in all, one by the field and one by the keyboard.
        assertEquals(typed.dropLast(2), query.text.toString())
        // Three seconds pass and results stay empty.
        StandIn.settle(3000)
        assertEquals(emptyList<String>(), results)
    }

    @Test
    fun aFailedSearchRetriesAndResultsPageAsTheUserNearsTheEnd() {
        openSearch()
        // Typing happens inside failingVod, so the search fails and the activity's retry layout
        // appears.
        StandIn.failingVod {
            type("MOVIE")
            StandIn.settle(15000) { activity.retryLayout.visibility == View.VISIBLE }
        }
        assertEquals(View.VISIBLE, activity.retryLayout.visibility)
        // Retry runs outside failingVod and fills the row.
        activity.retryTv.performClick()
        StandIn.settle(15000) { results.size > 4 } // the stand-in gives 4 a page; the 5th comes as the row nears its end
        assertEquals(listOf("m1", "m2", "m3", "m4", "m5"), results)
    }

    @Test
    fun aSupersededQueryStillAwaitingItsAnswerLandsNothing() {
        val answer = CompletableDeferred<Unit>()
        // The fake data source answers each call with an output whose nextStartId is the call
        // text, and holds the old query's reply until answer completes.
        val useCase = VodSearchViewModel(VodRepositoryImpl(fakeVodDataSource(mutableListOf()) { call ->
            flow { if ("old" in call) answer.await(); emit(GetMediaListOutput(null, call, false)) }
        }, DefaultErrorHandlerImpl())).searchUseCase
        val landed = mutableListOf<String?>()
        useCase.liveData.observeForever { if (it is BaseResponse.Success) landed += it.data.nextStartId }
        useCase.nextPage(null, Bundle().apply { putString("searchText", "old") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)) // "old" is sent
        // The new query is sent while old is still awaiting its answer, and only then is old
        // released.
        useCase.nextPage(null, Bundle().apply { putString("searchText", "new") })
        answer.complete(Unit)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        // Only the new query's output lands, recorded as its call text.
        assertEquals(listOf("search(new,null)"), landed)
    }
}
