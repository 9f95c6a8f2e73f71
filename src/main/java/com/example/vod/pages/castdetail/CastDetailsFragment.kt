/*
 * Shows one cast member's page as a leanback row list: an optional description item on top and a
 * horizontally scrolling row of their media that loads more pages as the user scrolls. The id and
 * name arrive through arguments set by newInstance and are read in onCreate, before the lazy view
 * models use the id. Each time the view is created, the paging state and card adapter are reset.
 * onViewCreated then refreshes two use cases and feeds their results into the shared row adapter.
 * Scrolling near the end of the row requests the next page, using the cursor saved from the last
 * response.
 */
package com.example.vod.pages.castdetail

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.recyclerview.widget.RecyclerView.LayoutManager as GridLayoutManager // leanback 1.0.0's GridLayoutManager is package-private
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.vod.base.BaseRowFragment
import com.example.vod.common.utils.extentions.with
import com.example.vod.pages.MediaDetailsFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.presenters.CastDetailPresenter
import com.example.vod.presenters.CustomListRowPresenter
import com.example.vod.presenters.CustomRowHeader
import com.example.vod.presenters.MovieCardPresenter
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.findLastVisibleItemPosition
import com.example.vod.utils.getBackgroundColor
import com.example.vod.vod.domain.model.VodCastEntity
import com.example.vod.vod.domain.model.output.GetCastDetailsOutput
import com.example.vod.vod.domain.model.output.VodMediaEntity

class CastDetailsFragment : BaseRowFragment() {

    companion object {
        const val TAG = "CastDetailsFragment"
        /**
         * The two argument keys must match the ones onCreate reads back.
         */
        fun newInstance(castId: String, castName: String): CastDetailsFragment {
            val fragment = CastDetailsFragment()
            val args = Bundle(/* initialCapacity = */ 2)
            args.putString("CastIdKey", castId)
            args.putString("CastNameKey", castName)
            fragment.arguments = args
            return fragment
        }
    }

    init {
        fragmentName = TAG
    }

    private lateinit var castId: String
    private lateinit var castName: String

    private lateinit var mPresenterSelector: ClassPresenterSelector
    private lateinit var mAdapter: ArrayObjectAdapter
    private var header: HeaderItem? = null

    /**
     * Paging state: isLoading blocks overlapping page requests, nextStartId is the cursor passed
     * to nextPage, and hasContinue says whether more pages exist.
     */
    private var isLoading = false
    private var nextStartId: String? = null
    private var hasContinue: Boolean? = true


    /**
     * These fields belong to the fragment instance, not its view, so they outlive a destroyed
     * view; onCreateView clears the card adapter for that reason.
     */
    private val cardPresenter = MovieCardPresenter(AndroidUtilities.dp(130), AndroidUtilities.dp(180))
    private val moviesAdapter = ArrayObjectAdapter(cardPresenter)
    private val movieList: ArrayList<VodMediaEntity> = ArrayList()

    /**
     * Created on first access in onViewCreated, after onCreate has assigned castId. The view model
     * is stored in this fragment's ViewModelStore, so it is reused when the view is recreated.
     */
    val relatedMoviesViewModel: VodRelatedMediaViewModel by lazy {
        ViewModelProvider(this, VodRelatedMediaViewModel.VodRelatedMediaViewModelFactory(castId)).get(
            VodRelatedMediaViewModel::class.java)
    }

    val castDetailsViewModel: VodCastDetailsViewModel by lazy {
        ViewModelProvider(this, VodCastDetailsViewModel.VodCastDetailsViewModelFactory(castId)).get(
            VodCastDetailsViewModel::class.java)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate DetailsFragment")
        super.onCreate(savedInstanceState)
        val arguments = arguments
        arguments?.let {
            castId = arguments.getString("CastIdKey", "")
            castName = arguments.getString("CastNameKey", "")
            // The row header's label is built from the cast name and given id 1.
            header = HeaderItem(1, "آثار $castName")
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setAlignment(AndroidUtilities.dp(32))

        // Reset so that a recreated view starts paging from the first page, with no stale cursor
        // and no leftover cards.
        isLoading = false
        hasContinue = true
        nextStartId = null

        moviesAdapter.clear()

        // A fresh selector and row adapter per view. Presenters are registered only when data
        // arrives, in setupCastMediasRow and setupCastDescription.
        mPresenterSelector = ClassPresenterSelector()
        mAdapter = ArrayObjectAdapter(mPresenterSelector)

        adapter = mAdapter

        onItemViewClickedListener = ItemViewClickedListener()

        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            setBackgroundColor(this@CastDetailsFragment.getBackgroundColor())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // refresh starts a load. Observing with viewLifecycleOwner ties the callbacks to this view
        // rather than to the fragment.
        castDetailsViewModel.castDetailsUseCase.refresh()
        castDetailsViewModel.castDetailsUseCase.liveData.with(viewLifecycleOwner).callbacks {
            onLoading {
                (activity as? MainActivity)?.showProgressbar(true)
            }
            onFailed {
                (activity as? MainActivity)?.showRetryTextView {
                    // Retry reruns the cast details load on the same use case.
                    castDetailsViewModel.castDetailsUseCase.retry()
                }
            }
            onSuccess {
                (activity as? MainActivity)?.showProgressbar(false)

                setupCastDescription(it)
            }
        }

        relatedMoviesViewModel.castMediaUseCase.refresh()
        relatedMoviesViewModel.castMediaUseCase.liveData.with(viewLifecycleOwner).callbacks {
            onLoading {
                // Set while a page is in flight, so the scroll callback cannot request another
                // page until success or failure clears it.
                isLoading = true
                (activity as? MainActivity)?.showProgressbar(true)
            }
            onFailed {
                isLoading = false
                (activity as? MainActivity)?.showRetryTextView {
                    relatedMoviesViewModel.castMediaUseCase.retry()
                }
            }
            onSuccess {
                (activity as? MainActivity)?.showProgressbar(false)

                isLoading = false
                // The cursor and the continue flag are overwritten only when the response carries
                // them; otherwise the previous values stay.
                it.nextStartId?.let { nextId ->
                    nextStartId = nextId
                }
                it.hasContinue?.let { hasContinue ->
                    this@CastDetailsFragment.hasContinue = hasContinue
                }

                setupCastMediasRow()
                updateMoviesAdapter(it.relatedMedia)
            }
        }
    }

    /**
     * A null or empty list changes nothing. Each new page is appended after the existing cards, so
     * earlier pages stay in the row.
     */
    fun updateMoviesAdapter(movies: List<Any>?) {
        movies?.takeIf { it.isNotEmpty() }?.let {
            val startPos = moviesAdapter.size()
            moviesAdapter.addAll(moviesAdapter.size(), it)
            // The range covers the added items only. Adding 10 to 20 existing items gives (20, 10).
            moviesAdapter.notifyArrayItemRangeChanged(startPos, it.size)
        }
    }

    fun setupCastMediasRow() {

        // Add the media row only once, whether or not the cast row is there
        if (mAdapter.unmodifiableList<Any>().none { it is ListRow })
            mAdapter.add(ListRow(header, moviesAdapter))

        // Runs on every media success and registers the ListRow presenter again. Its callback
        // receives the row's RecyclerView and decides whether to fetch more.
        mPresenterSelector.addClassPresenter(ListRow::class.java,
            CustomListRowPresenter { rv: RecyclerView?, _: String ->
            val layoutManager = rv?.layoutManager as? GridLayoutManager
            // Without a RecyclerView or layout manager this falls back to NO_POSITION, which
            // blocks the request below.
            val lastVisibleItemPos = if (rv != null && layoutManager != null)
                layoutManager.findLastVisibleItemPosition(rv) else RecyclerView.NO_POSITION

            val totalItem: Int = rv?.adapter?.itemCount ?: 0

            // Request the next page when scrolling close to the end of the row
            if (!isLoading && hasContinue == true && totalItem > 0 && lastVisibleItemPos != RecyclerView.NO_POSITION &&
                totalItem - lastVisibleItemPos < 4) {
                // Example: 20 cards with the last visible at 17 gives 20 - 17 = 3 < 4, so a page
                // is requested; at 16 the gap is 4 and nothing is sent. A hasContinue of false or
                // null stops further requests.
                relatedMoviesViewModel.castMediaUseCase.nextPage(nextStartId)
            }
        }.apply { headerPresenter = CustomRowHeader() })
    }

    fun setupCastDescription(castDetail: GetCastDetailsOutput) {
        castDetail.cast?.let {
            // Inserted at index 0, so the description sits above the media row no matter which of
            // the two responses arrives first.
            mAdapter.add(0, it)
            mPresenterSelector.addClassPresenter(VodCastEntity::class.java, CastDetailPresenter())
        }
    }


    inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(holder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder, row: Row) {
            // Only media cards open a detail screen. Clicks on the cast description item fall
            // through and do nothing.
            if (item is VodMediaEntity) {

                changeFragment(MediaDetailsFragment.newInstance(item.mediaId, item.shareText, item.trackId))
            }
        }
    }

    override fun needNavbar(): Boolean = false

    override fun needHeader(): Boolean = false
}
