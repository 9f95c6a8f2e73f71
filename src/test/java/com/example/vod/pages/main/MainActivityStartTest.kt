package com.example.vod.pages.main

import android.view.View
import com.example.vod.MoviesFragment
import com.example.vod.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MainActivityStartTest {

    @Test
    fun startsWithTheServersMenuAndTheHomeListing() {
        StandIn.server
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is MoviesFragment } }
        val titles = (0 until activity.menuItemsContainer.childCount)
            .map { (activity.menuItemsContainer.getChildAt(it) as MenuItemView).text.toString() }
        assertEquals(3, titles.size)
        assertEquals("home", activity.selectedMenu?.item?.listing?.id_name)
        assertEquals(View.GONE, activity.findViewById<View>(app.rbmain.tv.R.id.btn_home).visibility)
        assertTrue(activity.supportFragmentManager.fragments.any { it is MoviesFragment })
    }
}
