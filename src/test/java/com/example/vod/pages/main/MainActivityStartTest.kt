/*
 * Starts MainActivity through StandIn.launch and checks its start state, deep links and the back
 * key. It expects three menu items, the home listing selected and the btn_home view gone. It then
 * checks two deep links, each opening MediaDetailsFragment for the media it names: a share link
 * delivered to the running activity through newIntent, and a vodtv link that starts a fresh
 * activity. back sends down and up KEYCODE_BACK events and settles for 500 ms so each step's
 * effect shows.
 */
package com.example.vod.pages.main

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import com.example.vod.MoviesFragment
import com.example.vod.StandIn
import com.example.vod.pages.MediaDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MainActivityStartTest {
    @After
    fun end() = StandIn.close()


    @Test
    fun startsWithTheServersMenuAndTheHomeListing() {
        StandIn.server
        val controller = StandIn.launch()
        val activity = controller.get()
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is MoviesFragment } }
        val titles = (0 until activity.menuItemsContainer.childCount)
            .map { (activity.menuItemsContainer.getChildAt(it) as MenuItemView).text.toString() }
        // The menu items are read as MenuItemView texts, one per child of the container.
        assertEquals(3, titles.size)
        assertEquals("home", activity.selectedMenu?.item?.listing?.id_name)
        assertEquals(View.GONE, activity.findViewById<View>(app.rbmain.tv.R.id.btn_home).visibility)
        assertTrue(activity.supportFragmentManager.fragments.any { it is MoviesFragment })

        // A deep link sent to the running app opens the media its share string names.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://go.example.com/FREEMOVIE/")))
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is MediaDetailsFragment } }
        // The share string FREEMOVIE resolves to m1.
        assertEquals("m1", activity.supportFragmentManager.fragments.filterIsInstance<MediaDetailsFragment>().single().mediaId)

        // Back pops the page, then at the root returns focus to the menu, then asks before exiting.
        back(activity)
        assertTrue(activity.supportFragmentManager.fragments.run { none { it is MediaDetailsFragment } && any { it is MoviesFragment } })
        // Puts focus in the fragment container, so the next back moves it to the nav bar instead
        // of exiting.
        activity.fragmentContainer.requestFocus()
        back(activity)
        assertTrue(activity.navBar.hasFocus())
        back(activity)
        // At the root with the nav bar focused, back shows a dialog rather than finishing the
        // activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // A link of the app's scheme that starts the app opens the media's page over the home page.
        val started = StandIn.launch(Intent(Intent.ACTION_VIEW, Uri.parse("vodtv://o.link/SECONDMOVIE"))).get()
        StandIn.settle { started.supportFragmentManager.fragments.any { it is MediaDetailsFragment } }
        // SECONDMOVIE resolves to m3.
        assertEquals("m3", started.supportFragmentManager.fragments.filterIsInstance<MediaDetailsFragment>().single().mediaId)
    }

    private fun back(activity: MainActivity) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0))
        StandIn.settle(500)
    }
}
