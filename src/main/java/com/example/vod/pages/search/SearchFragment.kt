/*
 * Runs a paged search and shows all results in one leanback row. Each query change resets the
 * paging state and asks for the first page, or cancels the request when the query is under three
 * characters. The row presenter's scroll callback asks for the next page near the end of the row.
 * The LiveData callbacks update isLoading, startId and hasContinue and append the items. Together
 * these four fields keep a page request from starting while one is in flight or after the last
 * page, and they carry the cursor and query between requests.
 */
package com.example.vod.pages.search

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.LayoutManager as GridLayoutManager // leanback 1.0.0's GridLayoutManager is package-private
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.ViewModelProvider
import com.example.vod.base.BaseSearchFragment
import com.example.vod.common.utils.extentions.with
import com.example.vod.pages.MediaDetailsFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.pages.search.leanback.CustomSearchSupportFragment
import com.example.vod.presenters.CustomListRowPresenter
import com.example.vod.presenters.MovieCardPresenter
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.findLastVisibleItemPosition
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SearchFragment : BaseSearchFragment(), CustomSearchSupportFragment.SearchResultProvider {
    val viewModel by lazy {
        ViewModelProvider(
            this,
            VodSearchViewModel.VodSearchViewModelFactory()
        )[VodSearchViewModel::class.java]
    }
    /**
     * Holds exactly one ListRow, built in onCreate, so getResultsAdapter works only after onCreate
     * has run.
     */
    lateinit var mRowsAdapter: ArrayObjectAdapter
    /**
     * Gathers results across pages. It is cleared only when a new query starts.
     */
    var listRowAdapter = ArrayObjectAdapter(
        MovieCardPresenter(
            AndroidUtilities.dp(130),
            AndroidUtilities.dp(180)
        )
    )
    /**
     * Paging cursor from the last successful page. Null asks for the first page.
     */
    var startId: String? = null
    /**
     * Paging continues only while this is exactly true, so a null from a response stops it.
     */
    var hasContinue: Boolean? = true
    var isLoading: Boolean = false
    /**
     * Kept so next-page requests, which pass no query, reuse the active search text.
     */
    var mQuery: String? = null

    override fun onResume() {
        super.onResume()
        FirebaseCrashlytics.getInstance().setCustomKey("fragmentName", "SearchFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRowsAdapter = ArrayObjectAdapter(CustomListRowPresenter { view, _ ->
            val layoutManager = (view?.layoutManager as? GridLayoutManager)

            // NO_POSITION means no visible item or no layout manager, and blocks loading the next page.
            val lastVisibleItem = layoutManager?.findLastVisibleItemPosition(view) ?: RecyclerView.NO_POSITION
            val totalItemCount = view?.adapter?.itemCount ?: 0

            // Load the next page when the user scrolls close to the end of the results
            if (!isLoading && hasContinue == true && totalItemCount > 0 && lastVisibleItem != RecyclerView.NO_POSITION && totalItemCount - lastVisibleItem < 4) {
                loadQuery(isNextPage = true)
            }

        })
        setSearchResultProvider(this)
        setOnItemViewClickedListener(
            OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
                if (item is VodMediaEntity) {
                    // Only media cards navigate, and any other item type is ignored.
                    changeFragment(
                        MediaDetailsFragment.newInstance(
                            item.mediaId,
                            null,
                            item.trackId
                        )
                    )
                }
            })
        val header = HeaderItem(1, "نتیجه جستجو")
        // Clearing first ensures the adapter holds just this single results row.
        mRowsAdapter.clear()
        mRowsAdapter.add(ListRow(header, listRowAdapter))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLiveData()
    }

    override fun getResultsAdapter(): ObjectAdapter {
        return mRowsAdapter
    }

    /**
     * Every text change starts a fresh search, and loadQuery resets the paging for it.
     */
    override fun onQueryTextChange(newQuery: String?): Boolean {
        loadQuery(newQuery)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        loadQuery(query)
        return true
    }

    fun observeLiveData() {
        // The observer is bound to the view lifecycle, which is why it is registered in
        // onViewCreated.
        viewModel.searchUseCase.liveData.with(viewLifecycleOwner).callbacks {
            onLoading {
                // Marks a request in flight, which blocks the scroll callback from asking for
                // another page.
                isLoading = true
                (activity as? MainActivity)?.showProgressbar(true)
            }
            onFailed {
                isLoading = false
                (activity as? MainActivity)?.showRetryTextView(clickCallback = {
                    viewModel.searchUseCase.retry()
                })
            }
            onSuccess {
                (activity as? MainActivity)?.showProgressbar(false)
                isLoading = false
                // The cursor and flag from the response drive the next scroll-triggered request.
                startId = it.nextStartId
                hasContinue = it.hasContinue
                // A null media list appends nothing, but the paging state above is still updated.
                updateItems(items = it.relatedMedia ?: listOf())
            }
        }
    }

    override fun needHeader(): Boolean = false

    fun loadQuery(query: String? = null, isNextPage: Boolean = false) {
        // A new query drops the old results and cursor before the first page is requested.
        if (!isNextPage) {
            listRowAdapter.clear()
            listRowAdapter.notifyArrayItemRangeChanged(0, listRowAdapter.size())
            startId = null
            hasContinue = true
            mQuery = query
        }

        // A null query counts as -1. Example: "ab" has length 2 and cancels the request, while
        // "abc" has length 3 and searches.
        if ((mQuery?.length ?: -1) >= 3) {
            viewModel.searchUseCase.nextPage(
                startId = startId, Bundle().apply {
                    putString(
                        "searchText",
                        mQuery
                    )
                }
            )
        } else viewModel.searchUseCase.cancel() // a query still waiting out the delay must not land
    }

    fun updateItems(items: List<Any>) {
        // New items go after the existing ones. For example, 20 existing plus 10 new fill
        // positions 20 to 29.
        val position = listRowAdapter.size()
        listRowAdapter.addAll(position, items)
        listRowAdapter.notifyItemRangeChanged(position, items.size)
    }

}
