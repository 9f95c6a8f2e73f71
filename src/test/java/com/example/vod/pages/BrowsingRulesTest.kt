package com.example.vod.pages

import android.view.View
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.example.vod.MoviesFragment
import com.example.vod.StandIn
import com.example.vod.StandIn.views
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.pages.castdetail.CastDetailsFragment
import com.example.vod.pages.category.GridFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.utils.CustomListRow
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.VodCastEntity
import com.example.vod.vod.domain.model.output.VodMediaEntity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class BrowsingRulesTest {
    /**
     * Runs after every test, so the activities that home() started do not outlive it.
     */
    @After
    fun end() = StandIn.close()


    /**
     * Returns the activity with its home MoviesFragment, once that fragment's rows adapter holds
     * at least one row.
     */
    private fun home(): Pair<MainActivity, MoviesFragment> {
        StandIn.server
        val activity = StandIn.home()
        lateinit var home: MoviesFragment
        // The elvis binds before the comparison, so a missing fragment or adapter counts as size
        // 0. The also records the fragment that passed the check.
        StandIn.settle(10000) { activity.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().firstOrNull()?.also { home = it }?.mRowsAdapter?.size() ?: 0 > 0 }
        return activity to home
    }

    @Test
    fun aListGridPagesUntilTheServerHasNoMore() {
        val grid = GridFragment.newInstance(ListObject("all", "All movies", ListObject.ListObjectType.Media, showType = ListObject.ShowTypeEnum.Grid))
        home().first.changeFragment(grid)
        // The media ids in the grid adapter, in order, or an empty list before the adapter exists.
        val ids = { grid.getAdapter()?.let { a -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } }.orEmpty() }
        // Once the last page (has_continue false) is laid out, a further page would already be asked for.
        StandIn.settle(10000) { ids().size >= 5 && grid.view?.let { views(it).filterIsInstance<VerticalGridView>().firstOrNull() }?.let { !it.isLayoutRequested && it.childCount == ids().size } == true }
        // The exact list shows that no page was added twice once the last page arrived.
        assertEquals(listOf("m1", "m2", "m3", "s1", "ch1"), ids())
        // The list's use case is left in Success after the last page, rather than in Loading or
        // Error.
        assertEquals(true, grid.viewModel.customItemsUseCase.liveData.value is BaseResponse.Success)
    }

    @Test
    fun aListingLinkInALinkGridOpensItsListingsPage() {
        val activity = home().first
        val grid = GridFragment.newInstance(ListObject("category", "Categories", ListObject.ListObjectType.LinkItem, showType = ListObject.ShowTypeEnum.Grid))
        activity.changeFragment(grid)
        val cards = { grid.view?.let { views(it).filterIsInstance<VerticalGridView>().firstOrNull() } }
        StandIn.settle { cards()?.childCount == 2 }
        cards()!!.getChildAt(1).performClick()
        StandIn.settle { activity.supportFragmentManager.fragments.any { it is MoviesFragment && it.view != null && it.listing.listing_id == "movies" } }
        // single() also requires that only one MoviesFragment is among the manager's fragments at
        // this point.
        assertEquals("movies", activity.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().single().listing.listing_id)
    }

    @Test
    fun aHomeRowStopsAtItsLastPageIsFetchedOnceAndTheBannerIsAddedOnce() {
        val (activity, home) = home()
        // The media ids in the home page's banner row adapter, empty before that row exists.
        val ids = { home.rowAdapterMap["banner"]?.let { a -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } }.orEmpty() }
        // Once laid out, the banner row (one page, has_continue false) would already have asked for more.
        StandIn.settle(10000) { ids().isNotEmpty() && (home.getRowViewHolder(0) as? ListRowPresenter.ViewHolder)?.gridView?.let { !it.isLayoutRequested && it.childCount > 0 } == true }
        // The test relies on listItems("banner") returning the same use case here and at nextPage
        // below, since seen is fed from this LiveData.
        val banner = home.rowViewModel!!.listItems("banner").liveData
        assertEquals(listOf("m2", "s1", "m1"), ids())
        assertEquals(true, banner.value is BaseResponse.Success)
        val seen = mutableListOf<Any>()
        // observeForever delivers the current Success at once, so seen starts with one entry.
        banner.observeForever { seen += it }
        // The row comes near again (selected or scrolled to): no second request.
        home.observeRows(home.customListRowMap["banner"]!!.listObject!!)
        // Still one entry: observeRows sent no new request and so produced no new reply.
        assertEquals(1, seen.size)
        // A further page with no items leaves the row and the cards it holds.
        home.rowViewModel!!.listItems("banner").nextPage("3")
        StandIn.settle { seen.size == 3 }
        assertEquals(listOf("m2", "s1", "m1"), ids())
        // The banner row is still the first row.
        assertEquals("banner", (home.mRowsAdapter[0] as CustomListRow).customId)
        // After a page opened and closed again, a second load of the listing keeps one banner row, first,
        // and its new row gets the cards again.
        activity.changeFragment(MediaDetailsFragment.newInstance("m1", null, null))
        // Opening a detail page drops the home fragment's view; waiting for that makes the pop
        // below build a new view.
        StandIn.settle { home.view == null }
        activity.supportFragmentManager.popBackStack()
        StandIn.settle { home.view != null }
        // Keeps the current first row, so the wait below can tell when a reload has replaced it.
        val before = home.mRowsAdapter[0]
        home.viewModelListing.listingItemsUseCase.retry()
        StandIn.settle(10000) { home.mRowsAdapter.size() > 0 && home.mRowsAdapter[0] !== before && ids().isNotEmpty() }
        // The full row order after the reload: one banner row first, then the other rows, with no
        // duplicate banner.
        assertEquals(listOf("banner", "new", "series", "actors", "category"), (0 until home.mRowsAdapter.size()).map { (home.mRowsAdapter[it] as CustomListRow).customId })
        assertEquals(listOf("m2", "s1", "m1"), ids())
    }

    @Test
    fun aCastPageShowsTheCastAboveOneRowOfItsMediasWhicheverAnswerComesFirst() {
        val activity = home().first
        val page = CastDetailsFragment.newInstance("c1", "Ann Actor")
        // With VOD calls answered by HTTP 500, the page's first requests fail and it shows
        // retryLayout. The test can then replay each request through retry, in the order it
        // chooses.
        StandIn.failingVod {
            activity.changeFragment(page)
            StandIn.settle(15000) { activity.retryLayout.visibility == View.VISIBLE }
        }
        // The medias come first and a further page follows them, then the cast.
        val medias = page.relatedMoviesViewModel.castMediaUseCase
        val pages = mutableListOf<Any>()
        // Collects only Success values; Loading and Error replies are skipped.
        medias.liveData.observeForever { if (it is BaseResponse.Success) pages += it }
        medias.retry()
        StandIn.settle { pages.size == 1 }
        medias.nextPage("2")
        StandIn.settle { pages.size == 2 }
        // The cast details are allowed through last.
        page.castDetailsViewModel.castDetailsUseCase.retry()
        val rows = { (0 until page.adapter.size()).map { page.adapter[it] } }
        StandIn.settle { rows().any { it is VodCastEntity } }
        assertEquals("c1", (rows()[0] as VodCastEntity).castId)
        // Exactly one ListRow follows the cast, holding both pages' medias in order. single()
        // fails if the second page made a row of its own.
        assertEquals(listOf("m1", "m2"), rows().drop(1).single().let { (it as ListRow).adapter }.let { a -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } })
    }
}
