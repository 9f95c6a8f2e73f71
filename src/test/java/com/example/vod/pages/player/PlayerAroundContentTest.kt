/*
 * Covers what the player does around the main stream. Each test signs a new phone number in to the
 * StandIn server and opens media through MainClickHandler.openPlayer. The tests cover resuming a
 * saved position, commercials and how each ad view is reported, the next episode countdown, and
 * related movies after the last one. They also cover pause and close with a session report, the
 * episodes action, a live channel's title and seek-bar thumbnails. Helpers find the newest
 * PlaybackVideoFragment, its ExoPlayer, its private transport glue and the URI loaded. open waits
 * for a fragment other than the one on top, so one test can open several players.
 */
package com.example.vod.pages.player

import android.graphics.Bitmap
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.rbmain.tv.R
import com.example.vod.StandIn
import com.example.vod.StandIn.views
import com.example.vod.controller.MainClickHandler
import com.example.vod.presenters.views.OtherEpisodesDialog
import com.example.vod.presenters.views.VodDialogEpisodeCell
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.PlaybackSeekDataProvider
import com.example.vod.pages.main.MainActivity
import com.example.vod.vod.ApiRequestMessangerRx
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.input.SetCurrentPlayTimeInput
import com.google.android.exoplayer2.ExoPlayer
import ir.jallavan.vod.ui.customViews.VodSkipAdButton
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import vodstub.VodServer

/** The player around the content, against the stand-in: resume, commercials, the next-media offer. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class PlayerAroundContentTest {
    /**
     * Set by signIn; every helper that touches the activity needs signIn to have run first.
     */
    private lateinit var activity: MainActivity
    /**
     * Null when nothing is on top or the top fragment is not a player.
     */
    private fun last() = activity.supportFragmentManager.fragments.lastOrNull() as? PlaybackVideoFragment
    private fun player(f: PlaybackVideoFragment) = f.requireView().findViewById<PlayerView>(R.id.player_view).player as ExoPlayer
    private fun key(code: Int) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, code)) }
    /**
     * Reads the private mTransportControlGlue field by reflection, so renaming that field breaks
     * these tests only when they run.
     */
    private fun glue(f: PlaybackVideoFragment) = PlaybackVideoFragment::class.java.getDeclaredField("mTransportControlGlue").apply { isAccessible = true }.get(f) as BasicTransportControlsGlue
    /**
     * toString on a null URI gives the text null, so a player with no item compares as "null"
     * rather than throwing.
     */
    private fun url(player: ExoPlayer) = player.currentMediaItem?.localConfiguration?.uri.toString()

    private fun signIn(phone: String): VodServer {
        val server = StandIn.server
        activity = StandIn.home()
        StandIn.signIn(phone)
        return server
    }

    private fun open(id: String): PlaybackVideoFragment {
        // Captured so opening the same id twice is not satisfied by the player already showing.
        val before = last()
        MainClickHandler.openPlayer(id, GetPlayInfoInput.TypeEnum.Main, null, null, false, false, null, null)
        // Waits up to 15 s for a new top player whose view exists.
        StandIn.settle(15000) { last().let { it != null && it !== before && it.view != null } }
        return last()!!
    }

    @After
    fun end() = StandIn.close()

    @Test
    fun savedPositionAsksToContinueAndStartsThereOrAtTheStart() {
        val phone = "09120000011"
        val server = signIn(phone)
        // Stores 2 s for m1 straight through the API, ignoring success and error alike, then waits
        // until the server holds it.
        ApiRequestMessangerRx.getInstance(0).setCurrentPlayTime(SetCurrentPlayTimeInput("m1", 2)).subscribe({}, {})
        StandIn.settle { server.playPosition(phone, "m1") == 2L }
        // Yes must resume at 2000 ms, no must start at 0, each from a freshly opened player.
        for ((answer, start) in listOf(true to 2000L, false to 0L)) {
            val player = player(open("m1"))
            StandIn.settle { ShadowDialog.getShownDialogs().any { it is VodRoundCornerDialog && it.isShowing } }
            val ask = ShadowDialog.getShownDialogs().filterIsInstance<VodRoundCornerDialog>().last { it.isShowing }
            // Until the question is answered the player holds no media item, so nothing plays
            // before the choice.
            assertNull(player.currentMediaItem)
            (if (answer) ask.yes else ask.no)!!.performClick()
            // Idling the main looper lets the chosen start be applied before the URL and position
            // are read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(server.baseUrl() + "/stream/m1.m3u8", url(player))
            assertEquals(start, player.currentPosition)
        }
    }

    @Test
    fun commercialPlaysFirstAndEachViewIsReportedWithItsType() {
        val phone = "09120000013"
        val server = signIn(phone)
        // The subscription lets m2 play instead of being refused.
        server.grantSubscription(phone)
        // Each reported view drops its last colon-separated field, so an entry a:b:c is compared
        // as a:b.
        val views = { server.commercialViews(phone).map { it.substringBeforeLast(':') } }
        val ad = server.baseUrl() + "/stream/ad1.m3u8"
        val main = server.baseUrl() + "/stream/m2.m3u8"

        // First open: the ad plays first, then after up to 10 s the main stream, and one view is
        // reported with type Full.
        var player = player(open("m2"))
        assertEquals(ad, player.currentMediaItem?.mediaId)
        StandIn.settle(10_000) { url(player) == main }
        StandIn.settle { views().isNotEmpty() }
        assertEquals(listOf("ad1:Full"), views())

        // Second open: the skip button is clicked as soon as it is visible, the main stream loads
        // at once, and the second report has type Skip.
        val f = open("m2")
        player = player(f)
        assertEquals(ad, player.currentMediaItem?.mediaId)
        val skip = views(f.requireView()).filterIsInstance<VodSkipAdButton>().single()
        // the button counts down the ad's skip time (1 s) before it takes clicks
        assertTrue(skip.visibility == View.VISIBLE && skip.timer == 1000L)
        skip.performClick()
        assertEquals(main, url(player))
        StandIn.settle { views().size == 2 }
        assertEquals("ad1:Skip", views()[1])

        // Third open: Back with the controls hidden brings up the close question, and yes during
        // the ad reports type Exit.
        val third = open("m2")
        third.hideControlsOverlay(false)
        key(KeyEvent.KEYCODE_BACK)
        val close = ShadowDialog.getShownDialogs().filterIsInstance<VodRoundCornerDialog>().last { it.isShowing }
        close.yes!!.performClick()
        StandIn.settle { views().size == 3 }
        assertEquals("ad1:Exit", views()[2])
        // Either state counts, since the removal may still be in progress when checked.
        assertTrue(third.isRemoving || third !in activity.supportFragmentManager.fragments)
    }

    @Test
    fun nextEpisodeIsOfferedAndPlaysWhenItsCountdownEnds() {
        val next = signIn("09120000014").baseUrl() + "/stream/e2.m3u8"
        val first = open("e1")
        // e1 plays through and, within 25 s, a new player loads e2 without any key being pressed.
        StandIn.settle(25_000) { last()?.let { it !== first && it.view != null && url(player(it)) == next } == true }
        assertEquals(next, url(player(last()!!)))
        // Some shown dialog carried the next episode's title, the offer that counted down.
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.titleTextView)?.text?.toString() == "Season 1 - Episode 2" })
    }

    @Test
    fun afterTheLastMovieRelatedMoviesAreOffered() {
        signIn("09120000015")
        open("m5") // the last movie
        // Finds the newest showing dialog that has a moviesListView, which is the related-movies
        // offer.
        val offer = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.moviesListView) != null } }
        StandIn.settle(10_000) { offer() != null }
        val list = offer()!!.findViewById<ViewGroup>(R.id.moviesListView)
        StandIn.settle { list.childCount > 0 }
        // Only MovieCardView titles are read, in on-screen order.
        assertEquals(listOf("Paid Movie", "Second Free Movie"), views(list).filterIsInstance<com.example.vod.presenters.MovieCardView>().map { it.titleText.text.toString() })
    }

    @Test
    fun centerPausesAndBackThenYesClosesThePlayerAndReportsThePlayTime() {
        val phone = "09120000016"
        val server = signIn(phone)
        val f = open("m1")
        val player = player(f)
        StandIn.settle(15000) { player.isPlaying }
        f.showControlsOverlay(false)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        StandIn.settle(2000) { !player.isPlaying }
        assertFalse(player.isPlaying)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        StandIn.settle(2000) { player.isPlaying }
        // The looper then runs 1.1 s so a play session has a duration above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // a second of play time counted
        f.hideControlsOverlay(false)
        key(KeyEvent.KEYCODE_BACK)
        // Confirming the close removes every PlaybackVideoFragment and reports exactly one session
        // with a positive duration.
        ShadowDialog.getShownDialogs().filterIsInstance<VodRoundCornerDialog>().last { it.isShowing }.yes!!.performClick()
        StandIn.settle { server.sessionDurations(phone).isNotEmpty() }
        assertTrue(activity.supportFragmentManager.fragments.none { it is PlaybackVideoFragment })
        assertTrue(server.sessionDurations(phone).values.single() > 0)
    }

    // ---- episodes, live channel, seek thumbnails ----

    @Test
    fun episodesActionListsTheSeasonsEpisodesAndPlaysTheChosenOne() {
        val base = signIn("09120000021").baseUrl()
        val f = open("e1")
        val glue = glue(f)
        val actions = glue.controlsRow.secondaryActionsAdapter as ArrayObjectAdapter
        // Exactly one EpisodesAction must be among the secondary actions; it is clicked through
        // the glue as the controls row would.
        glue.onActionClicked((0 until actions.size()).map { actions.get(it) }.filterIsInstance<EpisodesAction>().single())
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<OtherEpisodesDialog>().last { it.isShowing }
        val cells = { views(dialog.episodesRecyclerview).filterIsInstance<VodDialogEpisodeCell>() }
        StandIn.settle { cells().size == 2 }
        // The dialog lists both episodes of the season, in order.
        assertEquals(listOf("e1", "e2"), dialog.episodes.map { it.mediaId })
        cells()[1].performClick()
        // Clicking the second cell opens a new player on e2's stream.
        StandIn.settle(15000) { last().let { it != null && it !== f && it.view != null && url(player(it)) == "$base/stream/e2.m3u8" } }
        assertEquals("$base/stream/e2.m3u8", url(player(last()!!)))
    }

    @Test
    fun liveChannelShowsTheCurrentProgrammesTitle() {
        signIn("09120000022")
        val f = open("ch1")
        // Texts of every VideoDescriptionView; for ch1 it must be the current programme's title,
        // awaited while playback runs.
        val shown = { views(f.requireView()).filterIsInstance<MyCustomDescriptionPresenter.VideoDescriptionView>().map { it.tvDescription.text.toString() } }
        StandIn.settle(15000) { player(f).isPlaying && shown() == listOf("Free Movie") }
        assertEquals(listOf("Free Movie"), shown())
    }

    @Test
    fun seekPreviewsComeFromThePlayDatasThumbnailsVtt() {
        signIn("09120000023")
        val glue = glue(open("m1"))
        // Null until the glue holds a PlaybackSeekDiskDataProvider, which happens once the play
        // data's thumbnails are read.
        val seek = { glue.seekProvider as? PlaybackSeekDiskDataProvider }
        // A 1500 ms position at one index gives index 1.
        StandIn.settle(15000) { seek()?.provideHeroIndexes(1500, 1) != null }
        assertArrayEquals(intArrayOf(1), seek()!!.provideHeroIndexes(1500, 1)) // the cue 00:00:01.000 --> 00:00:01.999
        var thumb: Bitmap? = null
        // Takes the last seek position between 2000 and 2999 ms to ask for its tile.
        val index = seek()!!.seekPositions.indexOfLast { it in 2000..2999 } // the last cue's
        val got = object : PlaybackSeekDataProvider.ResultCallback() {
            override fun onThumbnailLoaded(bitmap: Bitmap?, i: Int) { thumb = bitmap }
        }
        // asked again while it is missing, as the seek bar does (a preview asked while its sprite downloads comes back empty)
        StandIn.settle { if (thumb == null) seek()!!.getThumbnail(index, got); thumb != null }
        // The returned bitmap is one 160 by 90 tile, not the whole sprite.
        assertEquals(160 to 90, thumb!!.width to thumb!!.height) // its tile of the sprite
        // A sprite whose first download fails is downloaded again when its preview is asked for again.
        var asks = 0
        // Port 0 binds any free local port.
        val flaky = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        flaky.createContext("/") { ex ->
            val sprite = if (asks++ == 0) null else URL(seek()!!.domain + ex.requestURI.path).readBytes()
            // A length of -1 tells HttpServer that no body follows.
            ex.sendResponseHeaders(if (sprite == null) 500 else 200, sprite?.size?.toLong() ?: -1)
            sprite?.let { ex.responseBody.write(it) }
            ex.close()
        }
        flaky.start()
        // A second provider reads the same cue list but downloads sprites from the local server.
        val again = PlaybackSeekDiskDataProvider(3000, 30, seek()!!.url, "http://127.0.0.1:${flaky.address.port}")
        thumb = null
        // finally stops the server even when settle gives up and throws.
        try {
            StandIn.settle { if (thumb == null) again.getThumbnail(again.seekPositions.indexOfLast { it in 2000..2999 }, got); thumb != null }
        } finally {
            flaky.stop(0)
        }
        // Two requests in all, the failed one and the retry, and the retry still yields a 160 by
        // 90 tile.
        assertEquals(listOf(160 to 90, 2), listOf(thumb!!.width to thumb!!.height, asks))
    }
}
