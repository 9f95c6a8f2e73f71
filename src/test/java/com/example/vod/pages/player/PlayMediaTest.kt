/*
 * Drives the home screen through one whole playback session on a television-sized landscape
 * configuration. A paid title is refused with a dialog. A free one then streams, pauses, skips
 * ahead and saves its position to the StandIn server. It keeps playing after a declined close and
 * changes speed from the settings dialog. The helpers read every TextView text under a view, press
 * a key on the activity, collect SettingItemCell rows and confirm a cell. The single test relies
 * on the state each step leaves, so its steps must stay in this order.
 */
package com.example.vod.pages.player

import android.app.Dialog
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.rbmain.tv.R
import com.example.vod.StandIn
import com.example.vod.StandIn.views
import com.example.vod.controller.MainClickHandler
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.views.SettingItemCell
import com.example.vod.presenters.views.SettingsAlertDialog
import com.example.vod.presenters.views.VodSkipMessageCell
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.google.android.exoplayer2.ExoPlayer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class PlayMediaTest {
    /**
     * Flattens the tree with StandIn.views and keeps each TextView's string, so a check finds a
     * text wherever it sits on screen.
     */
    private fun texts(v: View) = views(v).mapNotNull { (it as? TextView)?.text?.toString() }
    /**
     * Returns only the result of the down event; the up event follows so a handler that acts on
     * release also sees the press.
     */
    private fun key(activity: MainActivity, code: Int) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)).also { activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
    private fun cells(list: RecyclerView) = views(list).filterIsInstance<SettingItemCell>()
    /**
     * Sends just an ACTION_UP of DPAD_CENTER to the view itself, not through the activity; the
     * settings cells act on that alone.
     */
    private fun enter(v: View) = v.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))

    @After
    fun end() = StandIn.close()

    @Test
    fun playsAFreeMovieAndRefusesAPaidOne() {
        val server = StandIn.server
        val phone = "09120000001"
        val activity = StandIn.home()
        StandIn.signIn(phone)
        StandIn.settle(1500)

        // m2 is gated behind a subscription this account lacks, so the refusal text is expected
        // and no PlaybackVideoFragment may be added.
        MainClickHandler.openPlayer("m2", GetPlayInfoInput.TypeEnum.Main, null, null, false, false, null, null)
        StandIn.settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val refused = ShadowDialog.getLatestDialog()
        assertTrue(texts(refused.window!!.decorView).contains("This media needs a subscription."))
        assertFalse(activity.supportFragmentManager.fragments.any { it is PlaybackVideoFragment })
        // Dismissed so the refusal does not stay over the player opened next.
        refused.dismiss()

        MainClickHandler.openPlayer("m1", GetPlayInfoInput.TypeEnum.Main, null, null, false, false, null, null)
        // Waits up to 15 s for the top fragment to be a PlaybackVideoFragment whose player reports
        // isPlaying, since fragment, view and player come up at different times.
        StandIn.settle(15000) { (activity.supportFragmentManager.fragments.last() as? PlaybackVideoFragment)?.view?.findViewById<PlayerView>(R.id.player_view)?.player?.isPlaying == true }
        val fragment = activity.supportFragmentManager.fragments.last() as PlaybackVideoFragment
        val player = fragment.requireView().findViewById<PlayerView>(R.id.player_view).player as ExoPlayer
        assertEquals(server.baseUrl() + "/stream/m1.m3u8", player.currentMediaItem?.localConfiguration?.uri.toString())
        // The title and the time text 0:03 are read from the overlay shown here without animation;
        // they are awaited before the assert.
        fragment.showControlsOverlay(false)
        StandIn.settle { texts(fragment.requireView()).containsAll(listOf("Free Movie", "0:03")) }
        assertTrue(texts(fragment.requireView()).containsAll(listOf("Free Movie", "0:03")))

        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        StandIn.settle(100)
        assertFalse(player.isPlaying)
        // Position is taken after pausing and must be unchanged after another second of settling.
        val paused = player.currentPosition
        StandIn.settle(1000)
        assertEquals(paused, player.currentPosition)
        // Exactly one VodSkipMessageCell exists, is visible at this position, and a click moves
        // playback to 2000 ms at once.
        val skip = views(fragment.requireView()).filterIsInstance<VodSkipMessageCell>().single()
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        assertEquals(2000, player.currentPosition)
        // Ten seconds of main-looper time pass; the server then holds the position in seconds, so
        // the 2000 ms left by the skip reads back as 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        StandIn.settle { server.playPosition(phone, "m1") != null }
        assertEquals(2L, server.playPosition(phone, "m1"))
        // Back brings up a VodRoundCornerDialog; answering no hides it and leaves the same
        // fragment on top.
        key(activity, KeyEvent.KEYCODE_BACK)
        val close = ShadowDialog.getShownDialogs().filterIsInstance<VodRoundCornerDialog>().last()
        assertTrue(close.isShowing)
        close.no!!.performClick()
        assertTrue(!close.isShowing && activity.supportFragmentManager.fragments.last() === fragment)

        // The settings button is found by its contentDescription, matched against
        // R.string.settings.
        views(fragment.requireView()).first { it.contentDescription == activity.getString(R.string.settings) }.performClick()
        StandIn.settle { ShadowDialog.getShownDialogs().any { it is SettingsAlertDialog } }
        val settings = ShadowDialog.getShownDialogs().filterIsInstance<SettingsAlertDialog>().last()
        val headers = settings.findViewById<RecyclerView>(R.id.headersRecyclerView)!!
        StandIn.settle { cells(headers).size == 3 }
        val items = settings.findViewById<RecyclerView>(R.id.itemsRecyclerView)!!
        // Confirms each of the three headers in turn and reads the titles the items list then
        // shows, giving one title list per header.
        val lists = cells(headers).map { enter(it); StandIn.settle(200); cells(items).map { c -> c.item!!.title } }
        // The first list pairs a height with a bitrate after Auto, the second holds speeds, the
        // third a first entry and then two languages.
        assertEquals(listOf(listOf("Auto", "36p (30 kbps)", "90p (90 kbps)"), listOf("1x", "1.5x"), listOf("خاموش", "Persian", "English")), lists)
        enter(cells(headers)[1])
        StandIn.settle(200)
        // Choosing 1.5x sets the player's speed to 1.5 and closes the dialog.
        enter(cells(items).first { it.item!!.title == "1.5x" })
        assertEquals(1.5f, player.playbackParameters.speed)
        assertFalse(settings.isShowing)
    }
}
