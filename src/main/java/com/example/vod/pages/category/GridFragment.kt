/*
 * Shows one ListObject as a vertical grid of cards and loads more pages as the user scrolls near
 * the end. onCreate reads the ListObject from the arguments, builds the card adapter and sets a
 * grid presenter whose scroll listener asks the view model's use case for the next page.
 * onViewCreated attaches the adapter, sets up click navigation and starts observing LiveData. Each
 * success appends that page's items and stores nextStartId and hasContinue, which the scroll
 * listener reads; isLoading stops it from asking again while a page is still loading.
 */
package com.example.vod.pages.category

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.recyclerview.widget.RecyclerView.LayoutManager as GridLayoutManager // leanback 1.0.0's GridLayoutManager is package-private
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.vod.MoviesFragment
import com.example.vod.base.BaseGridFragment
import com.example.vod.common.domain.model.BaseError
import com.example.vod.common.utils.extentions.with
import com.example.vod.pages.MediaDetailsFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.CardPresenterSelector
import com.example.vod.presenters.CustomVerticalGridPresenter
import com.example.vod.utils.findLastVisibleItemPosition
import com.example.vod.vod.domain.model.LinkItem
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.output.VodMediaEntity

class GridFragment : BaseGridFragment() {

    init {
        fragmentName = "GridFragment"
    }

    /**
     * Set in onCreate from the arguments that newInstance writes; without arguments it stays
     * unset, and reading it later (as the presenter setup does) throws.
     */
    lateinit var listObject: ListObject
    private lateinit var adapter: ArrayObjectAdapter
    private var isLoading: Boolean = false
    /**
     * Cursor passed to nextPage; it stays null until a successful response carries one.
     */
    private var nextStartId: String? = null
    /**
     * Starts true so scrolling can ask for pages; it turns false only when a response reports that
     * no more pages exist.
     */
    private var hasContinue = true

    /**
     * The factory is keyed on this list's id, type and channel flag, so listObject must already be
     * set the first time this is read.
     */
    val viewModel by lazy {
        val viewModelFactory =
            CustomItemsViewModel.CustomItemsViewModelFactory(
                listId = listObject.list_id,
                type = listObject.type,
                isChannel = listObject.isChannel
            )
        ViewModelProvider(
            this,
            viewModelFactory
        ).get(CustomItemsViewModel::class.java)
    }

    companion object {
        fun newInstance(listObject: ListObject): GridFragment {
            val fragment = GridFragment()
            val args = Bundle(1).apply {
                putParcelable("ListObjectKey", listObject)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // From API 33 the typed getParcelable is used, and older versions read it untyped and
            // cast it; a missing or wrong-typed value becomes ListObject("").
            listObject =
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) it.getParcelable("ListObjectKey", ListObject::class.java)
                else it.getParcelable<Parcelable>("ListObjectKey")) as? ListObject ?: ListObject("")
            // Cards are sized from the list object's width and height, the same width the grid
            // presenter uses for its columns.
            adapter =
                ArrayObjectAdapter(
                    CardPresenterSelector(
                        listObject.getListObjectWidth(),
                        listObject.getListObjectHeight(),
                        true
                    )
                )
        }

        //set gridPresenter based on listObject width
        gridPresenter = CustomVerticalGridPresenter(
            columnsWidth = listObject.getListObjectWidth(),
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // with 0 as numberOfColumns nothing can be paged yet, so return immediately
                    if (gridPresenter.numberOfColumns <= 0)
                        return
                    val layoutManager = recyclerView.layoutManager
                    // The aliased GridLayoutManager is RecyclerView.LayoutManager, so any non-null
                    // manager takes the first branch; only a null one gives NO_POSITION, which
                    // blocks paging.
                    val lastVisibleItemPos = when (layoutManager) {
                        is GridLayoutManager -> {
                            layoutManager.findLastVisibleItemPosition(recyclerView)
                        }
                        else -> RecyclerView.NO_POSITION
                    }

                    val totalCount = recyclerView.adapter?.itemCount ?: 0

                    // Integer division counts the rows left below the last visible item. With 40
                    // items, 4 columns and the last visible at 33, (40-33)/4 = 1 < 2, so the next
                    // page is requested; with the last visible at 30, 10/4 = 2 and nothing
                    // happens.
                    if (!isLoading && hasContinue && totalCount > 0 && lastVisibleItemPos != RecyclerView.NO_POSITION && ((totalCount - lastVisibleItemPos) / gridPresenter.numberOfColumns) < 2)
                        viewModel.customItemsUseCase.nextPage(nextStartId)
                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleViewAdapter.title = listObject.title
        setupAdapter()
        // A VodMediaEntity opens its details by media and track id. A LinkItem opens a new
        // GridFragment for a List or a MoviesFragment for a Listing, and any other link type or a
        // missing payload does nothing.
        setOnItemViewClickedListener { _, item, _, _ ->
            when (item) {
                is VodMediaEntity -> {
                    changeFragment(
                        MediaDetailsFragment.newInstance(
                            item.mediaId,
                            null,
                            item.trackId
                        )
                    )
                }
                is LinkItem -> {
                    when (item.type) {
                        LinkItem.LinkItemType.List -> {
                            item.list?.let {
                                changeFragment(newInstance(it))
                            }
                        }
                        LinkItem.LinkItemType.Listing -> {
                            item.listing?.let {
                                changeFragment(
                                    MoviesFragment.newInstance(it).apply {
                                        // Unlike the progress and retry calls, this cast requires
                                        // the host activity to be MainActivity; it is this
                                        // fragment's, as the new one has none yet.
                                        onHeaderChange = (this@GridFragment.activity as MainActivity).onHeaderChangeListener
                                    })
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
        observerLiveData()
    }

    fun observerLiveData() {
        // Callbacks are tied to the view lifecycle, so they stop once the view is destroyed even
        // though the view model lives on.
        viewModel.customItemsUseCase.liveData.with(viewLifecycleOwner).callbacks {
            onLoading {
                isLoading = true
                (activity as? MainActivity)?.showProgressbar(true)
            }
            onFailed {
                // Clearing isLoading lets scrolling request again. The retry view shows a fixed
                // text for SSL and no-internet errors and none for any other error, and its action
                // calls retry on the use case.
                isLoading = false
                (activity as? MainActivity)?.apply {
                    val message = when (it) {
                        is BaseError.SSLError -> "\u062a\u0627\u0631\u06cc\u062e \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u062a\u0646\u0638\u06cc\u0645 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f"
                        is BaseError.NoInternetError -> "\u0634\u0645\u0627 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u0631\u0633\u06cc \u0646\u062f\u0627\u0631\u06cc\u062f"
                        else -> null
                    }
                    showRetryTextView(message) {
                        viewModel.customItemsUseCase.retry()
                    }
                }
            }
            onSuccess {
                (activity as? MainActivity)?.apply {
                    showProgressbar(false)
                }
                isLoading = false
                // Each field is overwritten only when the response has it, so a response without
                // one keeps the earlier value.
                it.nextStartId?.let { nextStartId = it }
                it.hasContinue?.let { hasContinue = it }
                // The list's type picks which field of the response to show; a null type appends
                // nothing.
                listObject.type?.let { type ->
                    val items: List<*>? = when (type) {
                        ListObject.ListObjectType.LinkItem -> it.linkItems
                        ListObject.ListObjectType.Media -> it.medias
                        ListObject.ListObjectType.Cast -> it.casts
                    }
                    updateAdapter(items)
                }
            }
        }
    }

    fun setupAdapter() {
        setAdapter(adapter)
    }

    /**
     * Appends rather than replaces, and a null or empty page is ignored. With 20 cards shown and a
     * page of 10, the items go in at 20 and positions 20 to 29 are notified.
     */
    fun updateAdapter(items: List<*>?) {
        if (items.isNullOrEmpty())
            return
        val positionStart = adapter.size()
        adapter.addAll(adapter.size(), items)
        adapter.notifyArrayItemRangeChanged(positionStart, items.size)
    }

    override fun needHeader(): Boolean {
        return false
    }
}
