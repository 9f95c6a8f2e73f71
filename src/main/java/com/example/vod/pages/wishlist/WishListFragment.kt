/*
 * Shows the user's wish list as a vertical grid of movie cards that grows page by page. Pages come
 * from VodWishListViewModel's wishListUseCase: the fragment calls refresh when its view is
 * created, then calls nextPage with the last nextStartId whenever scrolling nears the end or a
 * non-media item is clicked, and its observer appends each successful page to the adapter. The
 * startId, hasContinue and isLoading fields are shared by the scroll listener, the click listener
 * and the observer, and together they gate each nextPage call.
 */
package com.example.vod.pages.wishlist

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.recyclerview.widget.RecyclerView.LayoutManager as GridLayoutManager // leanback 1.0.0's GridLayoutManager is package-private
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.vod.base.BaseGridFragment
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.pages.MediaDetailsFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.CustomVerticalGridPresenter
import com.example.vod.presenters.MovieCardPresenter
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.findLastVisibleItemPosition
import com.example.vod.vod.domain.model.output.VodMediaEntity

class WishListFragment : BaseGridFragment() {
    /**
     * The fragment is the owner, so the view model and its paging state outlive a recreated view.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            VodWishListViewModel.VodWishListViewModelFactory()
        )[VodWishListViewModel::class.java]
    }
    private val itemWidth: Int
    private val itemHeight: Int
    /**
     * Set to true by a Loading emission and back to false by the next Success or Error, so no
     * further nextPage call is made while a page is in flight.
     */
    private var isLoading = false

    init {
        fragmentName = "WishListFragment"
        val mainCardWidth = AndroidUtilities.dp(130)
        val cardHeight = AndroidUtilities.dp(180)
        val cardWidth = mainCardWidth.toFloat()
        // The padding is 5% of the card width and is used both to fit the card width and to count
        // the columns.
        val gridPadding = (0.05f * cardWidth).toInt()
        itemWidth = AndroidUtilities.calculateWidthInGrid(
            mainCardWidth = cardWidth,
            padding = gridPadding
        ).toInt()
        // Scales the 130 by 180 dp card to the fitted width while keeping its aspect ratio,
        // multiplying before dividing to keep integer precision; for example, a fitted width equal
        // to the 130 dp width gives exactly the 180 dp height.
        itemHeight = (cardHeight * itemWidth) / mainCardWidth
        gridPresenter = CustomVerticalGridPresenter(
            cardWidth,
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val columnCount = gridPresenter.numberOfColumns
                    // Until the columns are set, the row count below would divide by zero, so
                    // nothing is loaded.
                    if (columnCount <= 0) return

                    val lastVisible =
                        recyclerView.layoutManager?.let { manager ->
                            if (manager is GridLayoutManager)
                                manager.findLastVisibleItemPosition(recyclerView)
                            else RecyclerView.NO_POSITION
                        } ?: RecyclerView.NO_POSITION

                    val total = recyclerView.adapter?.itemCount ?: 0

                    // Shadows the field, and a null hasContinue counts as no more pages.
                    val hasContinue = hasContinue == true

                    // Load the next page once fewer than two rows remain below the last visible item
                    val shouldLoadMore =
                        hasContinue &&
                                !isLoading &&
                                total > 0 &&
                                lastVisible != RecyclerView.NO_POSITION &&
                                (total - lastVisible) / columnCount < 2

                    // Integer division counts the whole rows left. With 4 columns and 20 items, a
                    // last visible position of 15 gives (20-15)/4 = 1, so a page loads; at
                    // position 10, 10/4 = 2, and loading waits.
                    if (shouldLoadMore) {
                        viewModel.wishListUseCase.nextPage(startId)
                    }
                }
            }
        ).also {
            it.numberOfColumns =
                AndroidUtilities.calculateColumnInGrid(itemWidth, gridPadding)
            it.setPadding(gridPadding)
        }
    }

    private lateinit var adapter: ArrayObjectAdapter
    private var startId: String? = null
    private var hasContinue: Boolean? = true
    private val movieList = ArrayList<VodMediaEntity>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleViewAdapter.setTitle("\u0639\u0644\u0627\u0642\u0647 \u0645\u0646\u062f\u06cc \u0647\u0627")
        setupAdapter()
        onItemViewClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            when (item) {
                is VodMediaEntity -> {
                    changeFragment(
                        MediaDetailsFragment.newInstance(
                            mediaId = item.mediaId,
                            shareString = null,
                            trackId = item.trackId
                        )
                    )
                }

                else -> {
                    // Clicking any other item asks for the next page under the same hasContinue
                    // and isLoading guard, without checking the scroll position.
                    val shouldLoadMore = hasContinue == true && !isLoading
                    if (shouldLoadMore) {
                        viewModel.wishListUseCase.nextPage(startId)
                    }
                }
            }
        }
        observerLiveData()
        refreshData()
    }

    override fun needHeader(): Boolean {
        return false
    }

    private fun refreshData() {
        // Resetting startId to null marks the next Success as a first page, so the observer clears
        // movieList before adding to it.
        startId = null
        hasContinue = true
        viewModel.wishListUseCase.refresh()
    }

    private fun observerLiveData() {
        viewModel.wishListUseCase.liveData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is BaseResponse.Success -> {
                    (activity as? MainActivity)?.showProgressbar(false)
                    isLoading = false
                    // movieList holds every loaded item; the adapter gets only this page's items.
                    if (startId == null) movieList.clear()
                    movieList.addAll(result.data.relatedMedia.orEmpty())
                    // startId and hasContinue are taken from the page just received, so the next
                    // nextPage call continues after it, and a false or null hasContinue stops both
                    // load triggers.
                    startId = result.data.nextStartId
                    hasContinue = result.data.hasContinue
                    updateAdapter(result.data.relatedMedia.orEmpty())
                }

                is BaseResponse.Error -> {
                    isLoading = false
                    (activity as? MainActivity)?.showRetryTextView {
                        // The retry action is wired to the use case's retry, and startId and
                        // hasContinue are left as they were.
                        viewModel.wishListUseCase.retry()
                    }
                }

                is BaseResponse.Loading -> {
                    isLoading = true
                    (activity as? MainActivity)?.showProgressbar(true)
                }
            }
        }
    }

    private fun updateAdapter(items: List<Any>) {
        // An empty page skips both the insert and the notification, and new items always go after
        // the existing ones.
        if (items.isEmpty()) return
        val positionStart = adapter.size()
        adapter.addAll(adapter.size(), items)
        // The range covers the added items only.
        adapter.notifyArrayItemRangeChanged(positionStart, items.size)
    }

    private fun setupAdapter() {
        adapter = ArrayObjectAdapter(MovieCardPresenter(itemWidth, itemHeight))
        setAdapter(adapter)
    }
}
