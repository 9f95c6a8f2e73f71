/*
 * Checks timing rules in VodPlayerActivityViewModel and the commercial-first order in
 * ExoPlayerAdapter without a server. The repository is a dynamic proxy whose every method returns
 * an empty flow, so nothing the view model loads ever arrives and only the data each test feeds in
 * counts. Skip and message bounds are given in seconds, and positions are checked in milliseconds.
 */
package com.example.vod.pages.player

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.vod.domain.model.VodPlayCommercialObject
import com.example.vod.vod.domain.model.VodPlayMessageObject
import com.example.vod.vod.domain.model.VodPlaySkipObject
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput
import com.example.vod.vod.domain.model.output.PlayDataObject
import com.example.vod.vod.domain.model.output.PlayType
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.domain.repository.VodRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    private val repository = Proxy.newProxyInstance(VodRepository::class.java.classLoader, arrayOf(VodRepository::class.java)) { _, _, _ ->
        flowOf<BaseResponse<Any>>()
    } as VodRepository
    private val viewModel = VodPlayerActivityViewModel(repository, VodMediaEntity("m1", trackId = null))

    @Test
    fun skipMessageOnlyInsideItsWindow() {
        // A skip set from 10 to 20 s matches 10000 through 19999 ms, so its end second is
        // excluded.
        val skip = VodPlaySkipObject("Skip intro", 90, 10, 20)
        viewModel.processPlaySkip(arrayListOf(skip))
        assertNull(viewModel.findPlaySkipIfExist(9_999))
        assertSame(skip, viewModel.findPlaySkipIfExist(10_000))
        assertSame(skip, viewModel.findPlaySkipIfExist(19_999))
        assertNull(viewModel.findPlaySkipIfExist(20_000))
    }

    @Test
    fun playMessagesShowOnlyInsideTheirWindowsOfStreamOrViewTime() {
        val stream = VodPlayMessageObject("at 10-12 s of the media", null, 10, 12, VodPlayMessageObject.TimeTypeEnum.StreamTime)
        val view = VodPlayMessageObject("at 0-5 s of watching", null, 0, 5, VodPlayMessageObject.TimeTypeEnum.ViewTime)
        viewModel.processPlayMessage(arrayListOf(stream, view))
        // A stream-time message set from 10 to 12 s shows from 10000 through 12999 ms, so its end
        // second is included whole, unlike the skip.
        assertEquals(listOf(emptyList(), listOf(stream), listOf(stream), emptyList()), listOf(9_999L, 10_000L, 12_999L, 13_000L).map { viewModel.findStreamMessageIfExist(it) })
        // A view-time message from 0 to 5 s likewise still shows at 5999 ms and is gone at 6000.
        assertEquals(listOf(listOf(view), emptyList()), listOf(5_999L, 6_000L).map { viewModel.findViewTimeMessageIfExist(it) })
    }

    @Test
    fun commercialAtStartPlaysBeforeTheMainContent() {
        // A plain Fragment added with commitNow to a set-up activity gives the adapter a host
        // fragment.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        val ad = VodPlayCommercialObject("ad", false, 0, null, null, "http://stand-in/ad.mp4", "c1", null)
        val playInfo = GetPlayInfoOutput(
            play_commercial_ads = arrayListOf(ad),
            play_data = PlayDataObject("p1", null, null, true, "http://stand-in/main.mp4", null, null, PlayType.VOD)
        )
        val adapter = ExoPlayerAdapter(fragment, viewModel)
        // An empty Callback gives the adapter something to report to.
        adapter.callback = object : androidx.leanback.media.PlayerAdapter.Callback() {}
        adapter.preparePlayer(playInfo, -1)
        // Preparing with an ad in play_commercial_ads starts on the ad, whose URL is the media id.
        assertSame(ad, adapter.playingAdObject)
        assertEquals(ad.video_ads_url, adapter.player?.currentMediaItem?.mediaId)
        // playMainMedia clears the playing ad and loads the play_data URL.
        adapter.playMainMedia()
        assertNull(adapter.playingAdObject)
        assertEquals("http://stand-in/main.mp4", adapter.player?.currentMediaItem?.localConfiguration?.uri.toString())
    }
}
