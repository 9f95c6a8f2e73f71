package com.example.vod.pages

import android.view.View
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.example.vod.MoviesFragment
import com.example.vod.StandIn
import com.example.vod.StandIn.views
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.pages.category.GridFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.utils.CustomListRow
import com.example.vod.vod.domain.model.ListObject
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
    @After
    fun end() = StandIn.close()


    private fun home(): Pair<MainActivity, MoviesFragment> {
        StandIn.server
        val activity = StandIn.home()
        lateinit var home: MoviesFragment
        StandIn.settle(10000) { activity.supportFragmentManager.fragments.filterIsInstance<MoviesFragment>().firstOrNull()?.also { home = it }?.mRowsAdapter?.size() ?: 0 > 0 }
        return activity to home
    }

    @Test
    fun aListGridPagesUntilTheServerHasNoMore() {
        val grid = GridFragment.newInstance(ListObject("all", "All movies", ListObject.ListObjectType.Media, showType = ListObject.ShowTypeEnum.Grid))
        home().first.changeFragment(grid)
        val ids = { grid.getAdapter()?.let { a -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } }.orEmpty() }
        // Once the last page (has_continue false) is laid out, a further page would already be asked for.
        StandIn.settle(10000) { ids().size >= 5 && grid.view?.let { views(it).filterIsInstance<VerticalGridView>().firstOrNull() }?.let { !it.isLayoutRequested && it.childCount == ids().size } == true }
        assertEquals(listOf("m1", "m2", "m3", "s1", "ch1"), ids())
        assertEquals(true, grid.viewModel.useCaseGetCustomItemsViewModel.liveData.value is BaseResponse.Success)
    }

    @Test
    fun aHomeRowStopsAtItsLastPageIsFetchedOnceAndTheBannerIsAddedOnce() {
        val home = home().second
        val ids = { home.rowAdapterMap["banner"]?.let { a -> (0 until a.size()).map { (a[it] as VodMediaEntity).mediaId } }.orEmpty() }
        // Once laid out, the banner row (one page, has_continue false) would already have asked for more.
        StandIn.settle(10000) { ids().isNotEmpty() && (home.getRowViewHolder(0) as? ListRowPresenter.ViewHolder)?.gridView?.let { !it.isLayoutRequested && it.childCount > 0 } == true }
        val banner = home.rowViewModel!!.listItemsLiveData2("banner").liveData
        assertEquals(listOf("m2", "s1", "m1"), ids())
        assertEquals(true, banner.value is BaseResponse.Success)
        val seen = mutableListOf<Any>()
        banner.observeForever { seen += it }
        // The row comes near again (selected or scrolled to): no second request.
        home.observeRows(home.customListRowMap["banner"]!!.listObject!!)
        assertEquals(1, seen.size)
        // A second load of the listing keeps one banner row, first.
        val before = home.mRowsAdapter[0]
        home.viewModelListing.useCaseGetCustomListingItemsViewModel.retry()
        StandIn.settle(10000) { home.mRowsAdapter.size() > 0 && home.mRowsAdapter[0] !== before }
        assertEquals(listOf("banner", "new", "series", "actors", "category"), (0 until home.mRowsAdapter.size()).map { (home.mRowsAdapter[it] as CustomListRow).customId })
    }
}
