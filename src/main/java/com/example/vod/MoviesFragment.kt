/*
 * Shows one listing as a vertical stack of leanback rows, with one row per list, and fills each
 * row page by page. onViewCreated reads the ListingObject from the arguments and starts
 * observerLiveData. A successful listing response creates rowViewModel and passes the lists to
 * addRows, which builds a CustomListRow and an item adapter for each list, keyed by list_id. A
 * row's pages are only requested once the row is selected or scrolled near, through observeRows.
 * Each page is appended by updateListAdapter, and horizontal scrolling asks for the next page
 * using the per-list maps for loading, continuation and start id. Selecting an item sends a
 * VodMediaEntity to onHeaderChange, and clicking an item navigates to another fragment.
 */
package com.example.vod

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.RecyclerView.LayoutManager as GridLayoutManager // leanback 1.0.0's GridLayoutManager is package-private
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import app.rbmain.tv.R

import com.example.vod.base.BaseRowFragment
import com.example.vod.common.domain.model.BaseError
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.common.utils.extentions.with
import com.example.vod.controller.MainClickHandler
import com.example.vod.pages.MediaDetailsFragment
import com.example.vod.pages.castdetail.CastDetailsFragment
import com.example.vod.pages.category.CustomListingItemsViewModel
import com.example.vod.pages.category.GridFragment
import com.example.vod.pages.category.ListItemsViewModel
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.CardPresenterSelector
import com.example.vod.presenters.CustomListRowPresenter
import com.example.vod.presenters.CustomRowHeader
import com.example.vod.presenters.GridPresenter
import com.example.vod.presenters.views.SelectableImageView
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.CenterRecyclerViewDecoration
import com.example.vod.utils.CustomListRow
import com.example.vod.utils.findLastVisibleItemPosition
import com.example.vod.vod.domain.model.LinkItem
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.ListingObject
import com.example.vod.vod.domain.model.VodCastEntity
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.output.VodMediaEntity

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * The presenters, the outer adapter and both listeners are set up in init, so the row adapter
 * exists before any view is created.
 */
class MoviesFragment : BaseRowFragment() {

    /**
     * Receives the entity to show in the header for each selection; while it is null, selections
     * change nothing. A nested listing gets its own copy in the click handler.
     */
    var onHeaderChange: HeaderChangeListener? = null

    init {
        fragmentName = "MoviesFragment"
    }

    /**
     * Assigned in onViewCreated from the arguments. It must be set before viewModelListing is
     * first read, because that lazy value uses listing.listing_id.
     */
    lateinit var listing: ListingObject
    /**
     * Stays null until the first successful listing response. Every use is null-safe, so paging
     * and row observing do nothing before then.
     */
    var rowViewModel: ListItemsViewModel? = null

    /**
     * Holds one CustomListRow per shown list, in listing order. findItemIndexById and findItemById
     * scan it by customId.
     */
    val mRowsAdapter: ArrayObjectAdapter
    /**
     * Maps list_id to the item adapter of that list's row. addRows clears and refills it, and
     * updateListAdapter appends pages through it.
     */
    val rowAdapterMap = ConcurrentHashMap<String, ArrayObjectAdapter>()
    val customListRowMap = ConcurrentHashMap<String, CustomListRow>()

    /**
     * Per-list paging state keyed by list_id, read by the horizontal scroll listener. addRows
     * starts each list at hasContinue true and isLoading false, and the row observer updates both.
     */
    val hasContinueMap = ConcurrentHashMap<String, Boolean>()
    val startIdMap = ConcurrentHashMap<String, String>()
    val isLoadingMap = ConcurrentHashMap<String, Boolean>()
    /**
     * Ids of lists whose page observer is already attached, so each list is observed only once.
     */
    val observedRows = mutableSetOf<String>()

    /**
     * Built on first access from observerLiveData. The provider is scoped to this fragment, so the
     * same instance is returned after the view is recreated.
     */
    val viewModelListing: CustomListingItemsViewModel by lazy {
        ViewModelProvider(
            this,
            CustomListingItemsViewModel.CustomListingItemsViewModelFactory(listing.listing_id)
        ).get(CustomListingItemsViewModel::class.java)
    }

    /**
     * True only when the listing's id_name is "home". On each successful response it inserts the
     * banner list as the first row.
     */
    var isHome = false

    init {
        // The scroll listener gets the horizontal row's RecyclerView and its list id. It reads the
        // three paging maps for that id to decide whether to request more.
        val rowPresenter = object : CustomListRowPresenter(
            scrollListener = { recyclerView, listId ->
                val hasContinue = hasContinueMap[listId] ?: false
                val isLoading = isLoadingMap[listId] ?: false

                val startId = startIdMap[listId]
                val layoutManager = recyclerView?.layoutManager
                val lastVisibleItemPosition =
                    (layoutManager as? GridLayoutManager)?.findLastVisibleItemPosition(
                        recyclerView
                    ) ?: RecyclerView.NO_POSITION
                val totalItemCount = recyclerView?.adapter?.itemCount ?: 0
                // Load the next page once the row is scrolled close to its end
                if (!isLoading && hasContinue && totalItemCount > 0 && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                    // Example: with 20 items and item 17 last visible, 20 - 17 = 3 < 4, so
                    // nextPage(startIdMap value) is called. At item 16 the gap is 4 and nothing is
                    // requested. While a page is in flight, isLoading stays true (set by
                    // onLoading), which blocks repeat requests.
                    if ((totalItemCount - lastVisibleItemPosition) < 4) {
                        rowViewModel?.listItems(listId)?.nextPage(startId)
                    }
                }
            }
        ) {

            // One decoration instance is shared by every row this presenter binds.
            val horizontalSpacing = AndroidUtilities.dp(4)
            val itemDecoration = CenterRecyclerViewDecoration(horizontalSpacing)
            // Applies 4dp item spacing to every row's horizontal grid when its holder is created.
            override fun createRowViewHolder(parent: ViewGroup?): ViewHolder {
                val holder = super.createRowViewHolder(parent)
                (holder as ListRowPresenter.ViewHolder).gridView.setItemSpacing(
                    horizontalSpacing
                )
                return holder
            }

            override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder?, item: Any?) {
                super.onBindRowViewHolder(holder, item)
                if (holder != null) {
                    val rowBaseGridView =
                        (holder as ListRowPresenter.ViewHolder).gridView
                    val customListRow = item as? CustomListRow
                    // Only the row whose customId is "banner" gets the centering decoration; that
                    // is the row inserted for the home listing.
                    if (customListRow?.customId == "banner" && rowBaseGridView != null) {
                        rowBaseGridView.addItemDecoration(itemDecoration)
                    }
                }
            }

            // Removes the decoration from any unbound row and resets it, so a recycled holder
            // later bound to a non-banner row does not keep the banner layout.
            override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder?) {
                super.onUnbindRowViewHolder(holder)
                if (holder != null) {
                    val rowBaseGridView =
                        (holder as ListRowPresenter.ViewHolder).gridView
                    rowBaseGridView?.removeItemDecoration(itemDecoration)
                    itemDecoration.reset()
                }
            }
        }.apply { headerPresenter = CustomRowHeader() }
        // Rows flagged isGrid use this presenter instead of the horizontal row presenter.
        val gridPresenter = GridPresenter(FocusHighlight.ZOOM_FACTOR_NONE)
        val cardPresenterSelector = object : PresenterSelector() {
            override fun getPresenter(item: Any): Presenter {
                return if (item is CustomListRow && item.isGrid) {
                    gridPresenter
                } else {
                    rowPresenter
                }
            }
        }
        mRowsAdapter = ArrayObjectAdapter(cardPresenterSelector)
        // Hands the outer adapter to the base row fragment. addRows later fills this same
        // instance.
        adapter = mRowsAdapter
        // On each selection, the containing row is observed (only the first time, see
        // observeRows), and the selected item becomes header data.
        onItemViewSelectedListener = object : OnItemViewSelectedListener {
            override fun onItemSelected(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Row?,
            ) {
                (row as? CustomListRow)?.let {
                    it.listObject?.let {
                        observeRows(it)
                    }
                }
                (item as? VodMediaEntity)?.let {
                    // Media items are passed to the header as they are.
                    onHeaderChange?.onHeaderChange(it)
                }
                if (item is VodCastEntity) {
                    // Cast entries are wrapped in a VodMediaEntity with an empty mediaId and null
                    // trackId. It only carries the title, description and image for display.
                    onHeaderChange?.onHeaderChange(
                        VodMediaEntity(
                            mediaId = "", trackId = null,
                            fullDescription = item.fullDescription.orEmpty(),
                            title = item.castName.orEmpty(),
                            coverUrl = item.imageUrl,
                        )
                    )
                }
                // Link items are unpacked by type; unknown types and missing payloads leave the
                // header unchanged.
                if (item is LinkItem) {
                    when (item.type) {
                        LinkItem.LinkItemType.Listing -> {
                            item.listing?.let {
                                // The title comes from the linked listing, but the cover is the
                                // link item's own image_url, and the description is empty.
                                onHeaderChange?.onHeaderChange(
                                    VodMediaEntity(
                                        mediaId = "", trackId = null,
                                        title = it.title.orEmpty(),
                                        fullDescription = "",
                                        coverUrl = item.image_url,
                                    )
                                )
                            }
                        }
                        LinkItem.LinkItemType.Media -> {
                            item.media?.let {
                                onHeaderChange?.onHeaderChange(it)
                            }

                        }

                        LinkItem.LinkItemType.Cast -> {
                            item.cast?.let {
                                onHeaderChange?.onHeaderChange(
                                    VodMediaEntity(
                                        mediaId = "", trackId = null,
                                        title = it.castName.orEmpty(),
                                        fullDescription = it.fullDescription.orEmpty(),
                                        coverUrl = it.imageUrl,
                                    )
                                )
                            }
                        }

                        // As with listings, the cover comes from the link item, not from the
                        // linked list.
                        LinkItem.LinkItemType.List -> {
                            item.list?.let {
                                onHeaderChange?.onHeaderChange(
                                    VodMediaEntity(
                                        mediaId = "", trackId = null,
                                        title = it.title.orEmpty(),
                                        fullDescription = "",
                                        coverUrl = item.image_url,
                                    )
                                )
                            }

                        }

                        else -> {}
                    }
                }
            }
        }

        // Clicks go to the inner listener below, which can call changeFragment on this fragment.
        onItemViewClickedListener = ItemViewClickedListener()
    }

    /**
     * Opens the screen for a clicked item: the player for channels, details for media and cast,
     * and another listing or grid for links. Items of other classes are ignored.
     */
    inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder,
            item: Any,
            rowViewHolder: RowPresenter.ViewHolder,
            row: Row,
        ) {

            if (item is VodMediaEntity) {
                // Channel media starts playback directly instead of opening the details page.
                if (item.mediaType == VodMediaEntity.MediaType.Channel) {
                    MainClickHandler.openPlayer(
                        item.mediaId,
                        GetPlayInfoInput.TypeEnum.Main,
                        null,
                        null,
                        false,
                        true,
                        null,
                        null
                    )
                } else {
                    // Other media open the details fragment with their mediaId and trackId.
                    changeFragment(
                        MediaDetailsFragment.newInstance(
                            mediaId = item.mediaId,
                            shareString = null,
                            trackId = item.trackId
                        )
                    )
                }
            } else if (item is VodCastEntity) {
                changeFragment(
                    CastDetailsFragment.newInstance(
                        castId = item.castId,
                        castName = item.castName.orEmpty()
                    )
                )
            } else if (item is LinkItem) {
                when (item.type) {
                    LinkItem.LinkItemType.Listing -> {
                        item.listing?.let {
                            // A linked listing opens a new MoviesFragment. newInstance does not
                            // carry the header listener, so it is copied from the host, which must
                            // be a MainActivity or the cast throws.
                            val fragment = MoviesFragment.newInstance(it)
                            fragment.onHeaderChange =
                                (this@MoviesFragment.activity as MainActivity).onHeaderChangeListener
                            changeFragment(fragment)
                        }
                    }

                    // A linked list opens as a grid page rather than as rows.
                    LinkItem.LinkItemType.List -> {
                        item.list?.let {
                            changeFragment(
                                GridFragment.newInstance(it)
                            )
                        }

                    }

                    LinkItem.LinkItemType.Media -> {
                        item.media?.let {
                            changeFragment(MediaDetailsFragment.newInstance(it.mediaId, shareString = null, trackId = it.trackId))
                        }
                    }

                    LinkItem.LinkItemType.Cast -> {
                        item.cast?.let {
                            changeFragment(
                                CastDetailsFragment.newInstance(
                                    castId = it.castId,
                                    castName = it.castName.orEmpty()
                                )
                            )
                        }

                    }

                    else -> {}
                }

            }
        }

    }

    /**
     * The listing must be read from the arguments before observerLiveData runs, because the lazy
     * view model needs its listing_id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // From API 33 the typed getParcelable overload is used, and older versions fall back
            // to the untyped call plus a safe cast.
            listing = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("ListingObjectKey", ListingObject::class.java)
            } else {
                it.getParcelable("ListingObjectKey") as? ListingObject
            } ?: ListingObject("", "", "")
            isHome = listing.id_name == "home"
        }
        // The 150dp bottom padding, with clipping turned off, lets the last rows scroll up above
        // the bottom edge.
        verticalGridView.setPadding(0, 0, 0, AndroidUtilities.dp(150))
        verticalGridView.clipToPadding = false
        // Observes rows that are about to become visible during vertical scrolling, not only rows
        // that get selected.
        verticalGridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                val lastVisibleItemPosition =
                    (layoutManager as? GridLayoutManager)?.findLastVisibleItemPosition(
                        recyclerView
                    ) ?: RecyclerView.NO_POSITION
                val totalItemCount = recyclerView.adapter?.itemCount ?: 0
                if (lastVisibleItemPosition != RecyclerView.NO_POSITION && totalItemCount > 0) {
                    // Example: with 10 rows and row 5 last visible, upperBound = min(10, 8) = 8,
                    // so rows 5, 6 and 7 are observed. Near the end, min keeps i below the row
                    // count.
                    val upperBound =
                        minOf(totalItemCount, lastVisibleItemPosition + 3) // Prevent overflow
                    for (i in lastVisibleItemPosition until upperBound) {
                        (mRowsAdapter[i] as? CustomListRow)?.let {
                            it.listObject?.let {
                                observeRows(it)
                            }
                        }
                    }
                }
            }

        })
        // From here, listing responses drive the row list.
        observerLiveData()

        (activity as MainActivity).headerView.findViewById<SelectableImageView>(R.id.like_icon).visibility =
            View.GONE
        (activity as MainActivity).headerView.findViewById<SelectableImageView>(R.id.dislike_icon).visibility =
            View.GONE
        (activity as MainActivity).headerView.findViewById<SelectableImageView>(R.id.add_to_list_icon).visibility =
            View.GONE
        (activity as MainActivity).headerView.findViewById<SelectableImageView>(R.id.follow_icon).visibility =
            View.GONE
        (activity as MainActivity).headerView.findViewById<LinearLayout>(R.id.play_button).visibility =
            View.GONE
        (activity as MainActivity).headerView.findViewById<FrameLayout>(R.id.timerContainer).visibility =
            View.GONE
        // Aligns the focused row to the top, pushed down by the row header height in pixels.
        verticalGridView.apply {

            setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
            setWindowAlignmentOffsetPercent(0f)
            windowAlignmentOffset = CustomRowHeader.HEIGHT // pixels from top
            itemAlignmentOffsetPercent = 0f
        }
    }

    /**
     * Observes the listing use case through viewLifecycleOwner, so the observer is removed when
     * the view is destroyed and attached again by the next onViewCreated. Loading shows the
     * progress bar, success builds the rows, and errors show a retry view.
     */
    fun observerLiveData() {
        viewModelListing.listingItemsUseCase.liveData.observe(viewLifecycleOwner) {
            it.getContentIfNotHandled()?.let { response ->
                when (response) {
                    is BaseResponse.Loading -> {
                        (activity as? MainActivity)?.showProgressbar(true)
                    }

                    is BaseResponse.Success -> {
                        (activity as? MainActivity)?.showProgressbar(false)

                        // On the home listing, a banner list with list_id "banner" is inserted at
                        // index 0 unless an equal one is already present, so a repeated success
                        // does not add a second banner.
                        val listingOutput = response.data
                        if (isHome) {
                            val banner = ListObject(
                                title = "",
                                list_id = "banner",
                                type = ListObject.ListObjectType.Media,
                            )
                            if (listingOutput.lists?.contains(banner) == false)
                                listingOutput.lists?.add(0, banner)
                        }
                        // ViewModelProvider returns the instance already stored for this fragment
                        // if there is one, so the factory's listingOutput is only used on the
                        // first success.
                        rowViewModel = ViewModelProvider(
                            this,
                            ListItemsViewModel.ListItemsViewModelFactory(listingOutput)
                        ).get(ListItemsViewModel::class.java)
                        // A response without lists leaves the current rows in place.
                        listingOutput.lists?.let { addRows(it) }
                    }

                    is BaseResponse.Error -> {
                        (activity as? MainActivity)?.showRetryTextView(
                            when (response.error) {
                                is BaseError.SSLError -> "تاریخ دستگاه شما تنظیم نمی باشد"
                                is BaseError.NoInternetError -> "شما به اینترنت دسترسی ندارید"
                                else -> null
                            }
                        ) {
                            // Retry re-runs the listing request, and its response comes back
                            // through this same observer.
                            viewModelListing.listingItemsUseCase.retry()
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds every row from scratch. It clears the outer adapter and both row maps, then adds
     * one row per list whose type is set.
     */
    fun addRows(rows: ArrayList<ListObject>?) {
        mRowsAdapter.clear()
        rowAdapterMap.clear()
        customListRowMap.clear()

        rows?.forEach { listObject ->
            if(listObject.type in ListObject.ListObjectType.values()) {
                val presenterSelector = CardPresenterSelector(
                    width = listObject.getListObjectWidth(),
                    height = listObject.getListObjectHeight(),
                    isGrid = listObject.isGridItems(),
                    isBanner = listObject.isBanner(),
                    isSpecialItems = listObject.isGridItems(),
                    isChannel = listObject.isChannel,
                )
                // The header id is derived from the list_id hash, so it stays the same for a given
                // list across rebuilds.
                val header = HeaderItem(listObject.list_id.hashCode().toLong(), listObject.title)

                // Grid rows show their items inside a single outer item. When such a row's items
                // change, its position in the outer adapter is notified too, so the grid presenter
                // rebinds it.
                val listRowAdapter = object : ArrayObjectAdapter(presenterSelector) {
                    override fun notifyArrayItemRangeChanged(positionStart: Int, itemCount: Int) {
                        super.notifyArrayItemRangeChanged(positionStart, itemCount)
                        if (listObject.isGridItems()) {
                            val customListRowPosition =
                                mRowsAdapter.indexOf(customListRowMap[listObject.list_id])
                            if (customListRowPosition >= 0) {
                                mRowsAdapter.notifyArrayItemRangeChanged(customListRowPosition, 1)
                            }
                        }
                    }
                }
                val customListRow = CustomListRow(
                    customId = listObject.list_id,
                    listObject = listObject,
                    header = header,
                    adapter = listRowAdapter,
                    isGrid = listObject.isGridItems(),
                )
                val listId = listObject.list_id
                rowAdapterMap[listId] = listRowAdapter
                customListRowMap[listId] = customListRow
                // Each rebuilt list starts as able to continue and not loading, so the scroll
                // listener may request its next page.
                hasContinueMap[listId] = true
                isLoadingMap[listId] = false

                mRowsAdapter.add(customListRow)

            }
        }

        // Reassigns the same outer adapter and notifies every row position it now holds.
        adapter = mRowsAdapter
        adapter.notifyItemRangeChanged(0, mRowsAdapter.size())
        // Rows already observed keep their observer, so a rebuild asks their first page again
        // for the new row adapters.
        observedRows.forEach { rowViewModel?.listItems(it)?.refresh() }
    }

    /**
     * Attaches the page observer for one list and requests its first page.
     */
    fun observeRows(listObject: ListObject) {
        // observedRows guards every row's observer setup: a row id is only refreshed and observed
        // the first time it is seen, so repeated selection or scrolling past the same row never
        // stacks a second observer or restarts its first page. The observer lives with the
        // fragment, not its view, so a row still gets its pages after the view is recreated.
        if (!observedRows.add(listObject.list_id)) return

        // refresh is called before observing so the first page is requested right away; the
        // callbacks below then fill the row.
        rowViewModel?.listItems(listObject.list_id)?.refresh()
        rowViewModel?.listItems(listObject.list_id)?.liveData?.with(this)
            ?.callbacks {
                onSuccess {
                    isLoadingMap[listObject.list_id] = false
                    // A null nextStartId or hasContinue leaves the stored value unchanged rather
                    // than clearing it.
                    it.nextStartId?.let {
                        startIdMap[listObject.list_id] = it
                    }
                    it.hasContinue?.let { hasContinueMap[listObject.list_id] = it }
                    // Chooses which field of the page holds this list's items, according to the
                    // list's type.
                    val items = when (listObject.type) {
                        ListObject.ListObjectType.LinkItem -> it.linkItems
                        ListObject.ListObjectType.Media -> it.medias
                        ListObject.ListObjectType.Cast -> it.casts


                        null -> null
                    }
                    // Lists without a type never reach the adapter.
                    if(listObject.type != null) {
                        updateListAdapter(listObject.list_id, items)

                    }
                }
                // A failed or finished load clears the loading flag so scrolling can ask again.
                onFailed {
                    isLoadingMap[listObject.list_id] = false
                }
                onLoading {
                    isLoadingMap[listObject.list_id] = true
                }
            }

    }

    /**
     * Linear scan of the outer adapter by customId; returns -1 when no row matches.
     */
    fun findItemIndexById(id: String): Int {
        val size = mRowsAdapter.size()
        for (index in 0 until size) {
            val listRow = mRowsAdapter[index] as? CustomListRow
            if (listRow?.customId == id) {
                return index
            }
        }
        return -1
    }

    /**
     * Same scan as findItemIndexById, but returns the row itself or null.
     */
    fun findItemById(id: String): CustomListRow? {
        val size = mRowsAdapter.size()
        for (index in 0 until size) {
            val listRow = mRowsAdapter[index] as? CustomListRow
            if (listRow?.customId == id) {
                return listRow
            }
        }
        return null
    }

    /**
     * Appends one page of items to a list's row, or removes the row when its first page is empty.
     */
    fun updateListAdapter(listId: String, items: List<Any>?) {
        // An empty or null page removes the whole row from the outer adapter when the row holds
        // no items yet, so lists with no content are not shown; a row with earlier pages stays.
        if (items.isNullOrEmpty()) {
            // A row that already shows items is kept even when a later page comes back empty.
            if ((rowAdapterMap[listId]?.size() ?: 0) > 0) return
            val removeIndex = findItemIndexById(listId)
            rowAdapterMap[listId]?.removeItems(removeIndex, 1)
            mRowsAdapter.remove(findItemById(listId))
            // Notifies every outer position from the removed index to the new end, since all the
            // rows after it have shifted up.
            adapter.notifyItemRangeChanged(removeIndex, mRowsAdapter.size() - removeIndex)
        } else {
            // Pages are appended after the existing items. Example: with 10 items held and a page
            // of 5, they are added at 10 and positions 10 to 14 are notified, which also updates
            // grid rows through the override in addRows.
            rowAdapterMap[listId]?.let { listAdapter ->
                val start = listAdapter.size()
                listAdapter.addAll(start, items)
                listAdapter.notifyArrayItemRangeChanged(start, items.size)
            }
        }
    }

    override fun needHeader(): Boolean {
        return true
    }

    companion object {
        /**
         * Stores the listing under "ListingObjectKey", the same key onViewCreated reads.
         */
        fun newInstance(listing: ListingObject): MoviesFragment {
            val fragment = MoviesFragment()
            val args = Bundle(1)
            args.putParcelable("ListingObjectKey", listing)
            fragment.arguments = args
            return fragment
        }
    }
}
