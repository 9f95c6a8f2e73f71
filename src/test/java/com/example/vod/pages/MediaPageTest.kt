package com.example.vod.pages

import android.view.View
import android.widget.ImageView
import app.rbmain.tv.R
import androidx.appcompat.app.AlertDialog
import androidx.leanback.widget.VerticalGridView
import com.example.vod.StandIn
import com.example.vod.StandIn.views
import com.example.vod.pages.main.MainActivity
import com.example.vod.pages.player.PlaybackVideoFragment
import com.example.vod.pages.wishlist.WishListFragment
import com.example.vod.presenters.views.HeaderDetailView
import com.example.vod.utils.CustomListRow
import com.example.vod.vod.UserConfig
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.example.vod.vod.util.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MediaPageTest {
    private val phone = "989120000001"

    private fun start() = StandIn.home()

    /**
     * Opens a MediaDetailsFragment for mediaId and waits until the page has its media and its
     * HeaderDetailView has been given one, then returns that header.
     */
    private fun openHeader(activity: MainActivity, mediaId: String): HeaderDetailView {
        val page = MediaDetailsFragment.newInstance(mediaId, null, null).also { activity.changeFragment(it) }
        StandIn.settle(10000) { page.vodMediaEntity != null && page.view?.let { views(it).filterIsInstance<HeaderDetailView>().firstOrNull() }?.mediaEntity != null }
        return views(page.requireView()).filterIsInstance<HeaderDetailView>().first()
    }

    @After
    fun end() = StandIn.close()

    @Test
    fun eachActionShowsAndReachesTheServerASecondPressUndoesAndTheWishListPagesTheWishes() {
        StandIn.server
        val activity = start()
        StandIn.signIn(phone)
        val header = openHeader(activity, "m3")
        val server = StandIn.server
        // Clicks an icon and waits until it shows the drawable shown and stored() sees the
        // server's record. It then asserts both, because settle returns quietly on timeout.
        fun press(icon: ImageView, shown: Int, stored: () -> Boolean) {
            icon.performClick()
            StandIn.settle { shadowOf(icon.drawable).createdFromResId == shown && stored() }
            assertEquals(shown, shadowOf(icon.drawable).createdFromResId)
            assertEquals(true, stored())
        }
        // Like and like again: "Liked" is stored, then removed.
        press(header.likeIcon, R.drawable.vod_like_fill1) { server.likes(phone)["m3"] == "Liked" }
        press(header.likeIcon, R.drawable.vod_like_stroke) { "m3" !in server.likes(phone) }
        // A dislike is stored as "Disliked" and removed by the second press.
        press(header.dislikeIcon, R.drawable.vod_dislike_fill2) { server.likes(phone)["m3"] == "Disliked" }
        press(header.dislikeIcon, R.drawable.vod_dislike_stroke) { "m3" !in server.likes(phone) }
        press(header.followIcon, R.drawable.vod_follow_fill) { "m3" in server.follows(phone) }
        press(header.followIcon, R.drawable.vod_follow_stroke) { "m3" !in server.follows(phone) }
        press(header.addToWishListIcon, R.drawable.vod_bookmark_fill) { "m3" in server.wishList(phone) }
        press(header.addToWishListIcon, R.drawable.vod_bookmark_stroke) { "m3" !in server.wishList(phone) }
        // A third press adds m3 again, making it one of the wishes counted below.
        press(header.addToWishListIcon, R.drawable.vod_bookmark_fill) { "m3" in server.wishList(phone) }
        // With more wishes than a page (4), the wish list page's next visit shows each wish once, over two pages.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<MediaDetailsFragment>().single()
        // Adds four more wishes through the page's view model, without the UI, for five on the
        // server.
        listOf("m1", "m2", "s1", "ch1").forEach { page.viewModel.actionOnMedia(it, ActionOnMediaInput.Action.AddWishList, null) }
        StandIn.settle { server.wishList(phone).size == 5 }
        val wishes = WishListFragment().also { activity.changeFragment(it) }
        val ids = { wishes.getAdapter()?.let { a -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } }.orEmpty() }
        // Waits until at least five ids are in the adapter and the grid has laid out one child per
        // id.
        StandIn.settle(10000) { ids().size >= 5 && wishes.view?.let { views(it).filterIsInstance<VerticalGridView>().firstOrNull() }?.let { !it.isLayoutRequested && it.childCount == ids().size } == true }
        // Sorted, because only the set is fixed; a repeated id would appear twice and fail the
        // check.
        assertEquals(listOf("ch1", "m1", "m2", "m3", "s1"), ids().sorted())
    }

    @Test
    fun loggedOutThePageHidesTheActionsAndPlaysTheTrailerInTheHeader() {
        StandIn.server
        // Logs the selected account out before the app starts, so the page opens signed out.
        LoginUtils.getInstance(UserConfig.selectedAccount).onLogout()
        val header = openHeader(start(), "m2")
        // All four action icons are GONE.
        assertEquals(List(4) { View.GONE }, listOf(header.likeIcon, header.dislikeIcon, header.addToWishListIcon, header.followIcon).map { it.visibility })
        // The header's player is expected to start the trailer without any press.
        StandIn.settle(10000) { header.player?.isPlaying == true }
        assertEquals(StandIn.server.baseUrl() + "/stream/m2-trailer.m3u8", header.player.currentMediaItem?.localConfiguration?.uri.toString())
        // The same header given another trailer plays that one.
        header.setData(header.mediaEntity, false, StandIn.server.baseUrl() + "/stream/m1-trailer.m3u8", false)
        assertEquals(StandIn.server.baseUrl() + "/stream/m1-trailer.m3u8", header.player.currentMediaItem?.localConfiguration?.uri.toString())
    }

    @Test
    fun aSeriesShowsItsSeasonsTakesALikeAndPlays() {
        StandIn.server
        val activity = start()
        StandIn.signIn(phone)
        activity.changeFragment(MediaDetailsFragment.newInstance("s1", null, null))
        lateinit var page: MediaDetailsFragment
        // Waits for the page to hold two season adapters, each with at least one episode.
        StandIn.settle(10000) { activity.supportFragmentManager.fragments.filterIsInstance<MediaDetailsFragment>().firstOrNull()?.also { page = it }?.seasonAdapterMap?.values?.all { it.size() > 0 } == true && page.seasonAdapterMap.size == 2 }
        val episodes = page.seasonAdapterMap.mapValues { (_, a) -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } }
        // Each season id maps to its episode ids, in adapter order.
        assertEquals(mapOf("s1-1" to listOf("e1", "e2"), "s1-2" to listOf("e3", "e4")), episodes)
        val header = views(page.requireView()).filterIsInstance<HeaderDetailView>().first()
        assertEquals(View.VISIBLE, header.likeIcon.visibility)
        header.likeIcon.performClick()
        StandIn.settle { StandIn.server.likes(phone).isNotEmpty() }
        // The like is stored under the series' id, s1, not under an episode's id.
        assertEquals(setOf("s1"), StandIn.server.likes(phone).keys)
        header.playLl.performClick()
        // Play first shows an AlertDialog; pressing its positive button leads to the
        // PlaybackVideoFragment.
        StandIn.settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is PlaybackVideoFragment } }
        assertEquals(true, activity.supportFragmentManager.fragments.any { it is PlaybackVideoFragment })
    }

    @Test
    fun aRelatedMediaOpensItsPageAndBackShowsTheRelatedRowAgain() {
        StandIn.server
        val activity = start()
        val page = MediaDetailsFragment.newInstance("m1", null, null).also { activity.changeFragment(it) }
        // The adapter of the page's row whose customId is "related", or null while the page has no
        // view or no such row.
        val related = { page.view?.let { page.adapter?.let { a -> (0 until a.size()).map { a[it] }.filterIsInstance<CustomListRow>().firstOrNull { it.customId == "related" } } }?.adapter }
        val ids = { related()?.let { a -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } } }
        StandIn.settle(10000) { (related()?.size() ?: 0) > 0 }
        // Keeps the ids shown before leaving, for comparison after back.
        val shown = ids()
        val first = related()!![0] as VodMediaEntity
        activity.changeFragment(MediaDetailsFragment.newInstance(first.mediaId, null, first.trackId)) // as its card's click does
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is MediaDetailsFragment && it !== page } }
        activity.supportFragmentManager.popBackStack()
        // After popBackStack the page builds its view again; this waits until the related row
        // fills again.
        StandIn.settle(10000) { page.view != null && (related()?.size() ?: 0) > 0 }
        // The same related ids, in the same order, as before leaving.
        assertEquals(shown, ids())
    }
}
