/*
 * Browses the home page with remote keys. It waits for MoviesFragment's rows, checks their order
 * by customId, moves focus with press and opens MediaDetailsFragment for chosen media. press sends
 * the down and up events to the activity. When the down event is not handled and a direction is
 * given, it moves focus as the window would, then settles for 1000 ms so the UI follows each key.
 */
package com.example.vod.pages.main

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import com.example.vod.MoviesFragment
import com.example.vod.StandIn
import com.example.vod.pages.MediaDetailsFragment
import com.example.vod.pages.category.CategoryCardView
import com.example.vod.utils.CustomListRow
import com.example.vod.vod.domain.model.output.VodMediaEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class HomeBrowsingTest {
    @After
    fun end() = StandIn.close()


    /** A remote key as the window gets it: to the activity, and a D-pad key no view takes moves the focus. */
    private fun press(activity: MainActivity, code: Int, direction: Int? = null) {
        val now = SystemClock.uptimeMillis()
        val handled = activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        // If focusSearch finds no view in that direction, focus stays where it is.
        if (!handled && direction != null) activity.window.decorView.findFocus()?.let { it.focusSearch(direction)?.requestFocus(direction) }
        StandIn.settle(1000)
    }

    @Test
    fun homeShowsTheServersRowsAndAClickOpensTheMediasPage() {
        StandIn.server
        val activity = StandIn.home()
        lateinit var home: MoviesFragment
        // Waits until the home fragment exists and has at least one row, capturing it in home
        // along the way.
        StandIn.settle { activity.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().firstOrNull()?.also { home = it }?.mRowsAdapter?.size() ?: 0 > 0 }
        // A lambda, so each call reads the adapter's current rows.
        val rows = { (0 until home.mRowsAdapter.size()).map { home.mRowsAdapter[it] as CustomListRow } }
        assertEquals(listOf("banner", "new", "series", "actors", "category"), rows().map { it.customId })
        // The banner row's items arrive after the rows themselves, so this waits up to 10000 ms.
        StandIn.settle(10000) { rows()[0].adapter.size() > 0 }
        val details = { StandIn.settle { activity.supportFragmentManager.fragments.any { it is MediaDetailsFragment } }
            activity.supportFragmentManager.fragments.filterIsInstance<MediaDetailsFragment>().single() }
        // Left from the starting focus lands on a CategoryCardView, and center on it opens the
        // page for m2.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT)
        assertTrue(activity.window.decorView.findFocus() is CategoryCardView)
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("m2", details().mediaId)
        press(activity, KeyEvent.KEYCODE_BACK) // home again, with the menu's first item focused
        // Down, left, down from the menu's first item reaches the new row, whose first item, m1,
        // takes the center press.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN)
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT)
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN)
        val newMovies = rows()[1].adapter
        StandIn.settle(10000) { newMovies.size() > 0 }
        assertEquals(listOf("m1", "m2", "m3"), (0 until newMovies.size()).map { (newMovies[it] as VodMediaEntity).mediaId })
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        val page = details()
        assertEquals("m1", page.mediaId)
        // The page's media entity loads after the page opens, so the title is checked only once
        // the entity is set.
        StandIn.settle { page.vodMediaEntity != null }
        assertEquals("Free Movie", page.vodMediaEntity?.title)
    }
}
