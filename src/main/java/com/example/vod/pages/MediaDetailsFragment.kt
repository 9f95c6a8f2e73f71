/*
 * Shows the detail page of one movie, series or episode as a vertical list of Leanback rows:
 * header, description, one row per season, a cast row and a paged related row. Data comes in
 * through LiveData: once the media detail succeeds, initPage builds the rows of mAdapter in that
 * order, and VodMediaExtraDataViewModel supplies each season's episodes and the related pages. The
 * header row drives playback: a play request fetches play info, then either opens the player or
 * shows an access dialog. Loading and trailer state are pushed into headerContainer and shown by
 * rebinding row 0. Rows and adapters are rebuilt for each view, while headerContainer, the fetched
 * media and the view models stay with the fragment.
 */
package com.example.vod.pages

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.LayoutManager as GridLayoutManager // leanback 1.0.0's GridLayoutManager is package-private
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.ViewModelProvider
import app.rbmain.tv.R
import com.example.vod.base.BaseRowFragment
import com.example.vod.common.domain.model.BaseError
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.pages.castdetail.CastDetailsFragment
import com.example.vod.pages.main.MainActivity
import com.example.vod.pages.player.PlaybackVideoFragment
import com.example.vod.presenters.ActorCardPresenter
import com.example.vod.presenters.CustomListRowPresenter
import com.example.vod.presenters.CustomRowHeader
import com.example.vod.presenters.HeaderPresenter
import com.example.vod.presenters.MovieCardPresenter
import com.example.vod.presenters.TextDescriptionPresenter
import com.example.vod.presenters.models.HeaderContainer
import com.example.vod.presenters.views.HeaderDetailView
import com.example.vod.utils.AlertCreator
import com.example.vod.utils.AndroidUtilities
import com.example.vod.utils.CustomListRow
import com.example.vod.utils.NumberUtils
import com.example.vod.utils.ViewHelper
import com.example.vod.utils.findLastVisibleItemPosition
import com.example.vod.utils.getBackgroundColor
import com.example.vod.vod.VodMediaDetailViewModel
import com.example.vod.vod.VodMediaExtraDataViewModel
import com.example.vod.vod.domain.model.LinkObject
import com.example.vod.vod.domain.model.VodCastEntity
import com.example.vod.vod.domain.model.VodSeasonEntity
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.input.SeasonEpisodesSectionType
import com.example.vod.vod.domain.model.output.VodMediaEntity
import java.util.concurrent.ConcurrentHashMap

class MediaDetailsFragment : BaseRowFragment() {

    /**
     * Keeps the last dialog built by showContinueDialog so its buttons can be styled and focused
     * after show().
     */
    var continueAlertDialog: AlertDialog? = null
    /**
     * True while a play info request is in flight; set and cleared only by showLoadingPlayInfo,
     * and getPlayInfo ignores taps while it is set.
     */
    var loadingPlayInfoData = false
    var loadingPlayTrailerInfoData = false

    /**
     * Lazy, so the factory reads mediaId, shareString and trackId at first use in onCreateView,
     * after onCreate has filled them from the arguments.
     */
    val viewModel by lazy {
        ViewModelProvider(
            this, VodMediaDetailViewModel.VodMediaDetailViewModelFactory(
                mediaId, shareString, trackId
            )
        )[VodMediaDetailViewModel::class.java]
    }

    /**
     * Set only in onCreate from the arguments, so the fragment must be built through newInstance
     * or the first viewModel access throws.
     */
    lateinit var mediaId: String
    var shareString: String? = null
    var trackId: String? = null
    /**
     * The media from the latest successful detail response; every setup method reads it, so they
     * only run after observeLiveData has stored it.
     */
    var vodMediaEntity: VodMediaEntity? = null
    var seasons: List<VodSeasonEntity>? = null

    init {
        fragmentName = "MediaDetailsFragment"
    }

    companion object {
        /**
         * The three keys written here are the ones onCreate reads back; share string and track id
         * may be null.
         */
        fun newInstance(mediaId: String, shareString: String?, trackId: String?): MediaDetailsFragment {
            val fragment = MediaDetailsFragment()
            val args = Bundle(3)
            args.putString("MediaIdKey", mediaId)
            args.putString("ShareStringKey", shareString)
            args.putString("TrackId", trackId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            // A missing id key becomes an empty string rather than leaving mediaId unset.
            mediaId = arguments.getString("MediaIdKey").orEmpty()
            shareString = arguments.getString("ShareStringKey")
            trackId = arguments.getString("TrackId")
        }
    }

    /**
     * Observers are attached before the view exists, but LiveData only delivers once the view
     * lifecycle is started, which is after onViewCreated has created mAdapter and
     * mPresenterSelector.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        observeLiveData()
        observePlayInfo()
        // On the first view videoExtraDataViewModel is still null and this does nothing; on a view
        // recreated from the back stack it is already set and the observer is attached here.
        observeRelatedMedia()
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            setBackgroundColor(getBackgroundColor())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        verticalGridView.setItemAlignmentOffsetWithPadding(true)
        // A fresh selector and adapter are made for every view, so rows from an earlier view are
        // never reused.
        mPresenterSelector = ClassPresenterSelector()
        mAdapter = ArrayObjectAdapter(mPresenterSelector)
    }

    lateinit var mPresenterSelector: ClassPresenterSelector
    lateinit var headerContainer: HeaderContainer

    /**
     * Runs on every successful detail response and adds rows in a fixed order: header first, so it
     * is always item 0, which showLoadingPlayInfo and the trailer update rely on.
     */
    fun initPage() {

        @Suppress("DEPRECATION")
        mPresenterSelector.addClassPresenter(
            ListRow::class.java, CustomListRowPresenter { view, rowId ->
                if (rowId == "related") run {
                    // Request the next page of related media once the row is scrolled near its end
                    val layoutManager = (view?.layoutManager as? GridLayoutManager)
                    val lastVisibleItem = layoutManager?.findLastVisibleItemPosition(view) ?: RecyclerView.NO_POSITION
                    val totalItemCount = view?.adapter?.itemCount ?: 0
                    val notLoading = !relatedIsLoading
                    // Loads more when fewer than four items remain past the last visible one; with
                    // 20 items, a last visible position of 17 gives 3 and triggers, 16 gives 4 and
                    // does not.
                    val needLoadMore =
                        (totalItemCount - lastVisibleItem < 4) && (totalItemCount > 0) && (lastVisibleItem != RecyclerView.NO_POSITION)
                    // Requires no page in flight, a server flag saying more exist and a non-empty
                    // cursor from the previous page.
                    if (notLoading && needLoadMore && relatedHasContinue && relatedNextStartId.isNullOrEmpty().not()) {
                        videoExtraDataViewModel?.relatedUseCase?.nextPage(relatedNextStartId)
                    }
                }
            }.apply {
                headerPresenter = CustomRowHeader()
            })
        setupHeaderRow()
        setupDescription()
        if (vodMediaEntity?.mediaType == VodMediaEntity.MediaType.SERIES || vodMediaEntity?.mediaType == VodMediaEntity.MediaType.EPISODE) {
            seasons = vodMediaEntity?.seasons?.sortedBy { it.seasonNumber }
            // A null season number sorts as Int.MAX_VALUE, so seasons numbered 2, null, 1 end up
            // as 1, 2, null.
            seasons = vodMediaEntity?.seasons?.sortedBy { it.seasonNumber ?: Int.MAX_VALUE }
            seasons?.let { setupSeasonsRow(it) }
        }
        setupActorsRow()
        // The rows are built anew for this view, so the related row is added again too, after
        // the actors row even when its page is already there.
        needToCreateRelatedRow = true
        observeRelatedMedia()
        adapter = mAdapter
        onItemViewClickedListener = ItemViewClickedListener()
    }

    /**
     * The callback gets the suggested episode only on success; an error offers a retry through the
     * main activity, and a success without an episode shows a toast instead.
     */
    fun getSuggestedEpisode(function: (VodMediaEntity) -> Unit) {
        // The observer of an earlier tap is replaced, so one answer opens one dialog.
        viewModel.suggestedEpisodeInfoUseCase.liveData.removeObservers(viewLifecycleOwner)
        viewModel.suggestedEpisodeInfoUseCase.liveData.observe(viewLifecycleOwner) {
            when (it) {
                is BaseResponse.Loading -> {}
                is BaseResponse.Error -> {
                    (activity as? MainActivity)?.showRetryTextView {
                        viewModel.suggestedEpisodeInfoUseCase.retry()
                    }
                }
                is BaseResponse.Success -> {
                    if (it.data.episode != null)
                        function(it.data.episode!!)
                    else Toast.makeText(context, "خطایی رخ داده است.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    /**
     * Roles are written into the cast objects themselves, so they are changed in place inside
     * vodMediaEntity.
     */
    fun setupActorsRow() {
        // Copy each role onto its casts so the cards can show it
        vodMediaEntity?.castsData?.forEach { data ->
            data.casts?.forEach { cast ->
                cast.role = data.role
            }
        }
        // Groups without casts are dropped and the rest are flattened into one row; if castsData
        // is null no row is added, but an all-empty list still adds an empty row.
        vodMediaEntity?.castsData?.filter { it.casts?.isNotEmpty() == true }?.flatMap { it.casts!! }
            ?.let { casts ->
                val presenter = ActorCardPresenter()
                val castsRowAdapter = ArrayObjectAdapter(presenter)
                castsRowAdapter.addAll(0, casts)
                val headerText =
                    when (vodMediaEntity?.mediaType) {
                        VodMediaEntity.MediaType.MOVIE -> "\u0639\u0648\u0627\u0645\u0644 \u0641\u06cc\u0644\u0645"
                        VodMediaEntity.MediaType.SERIES -> "\u0639\u0648\u0627\u0645\u0644 \u0633\u0631\u06cc\u0627\u0644"
                        VodMediaEntity.MediaType.EPISODE -> "\u0639\u0648\u0627\u0645\u0644 \u0633\u0631\u06cc\u0627\u0644"
                        else -> ""
                    }

                val header = HeaderItem(1, headerText)
                val row = ListRow(header, castsRowAdapter)
                mAdapter.add(row)
            }
    }

    /**
     * Adds a TitleDescription item with the title chosen by media type and the full description,
     * empty when missing.
     */
    fun setupDescription() {
        val textDescriptionTitle = when (vodMediaEntity?.mediaType) {
            VodMediaEntity.MediaType.MOVIE -> "\u062f\u0631\u0628\u0627\u0631\u0647 \u0641\u06cc\u0644\u0645"
            VodMediaEntity.MediaType.SERIES -> "\u062f\u0631\u0628\u0627\u0631\u0647 \u0633\u0631\u06cc\u0627\u0644"
            VodMediaEntity.MediaType.EPISODE -> "\u062e\u0644\u0627\u0635\u0647 \u0642\u0633\u0645\u062a"
            else -> ""
        }
        val description = vodMediaEntity?.fullDescription.orEmpty()
        mAdapter.add(TitleDescription(textDescriptionTitle, description))
        mPresenterSelector.addClassPresenter(
            TitleDescription::class.java, TextDescriptionPresenter()
        )
    }

    /**
     * One row per season, each with its own adapter stored by season id so episodes can be filled
     * in later when they arrive.
     */
    fun setupSeasonsRow(seasons: List<VodSeasonEntity>) {
        val presenter = MovieCardPresenter(AndroidUtilities.dp(180), AndroidUtilities.dp(130))
        seasons.forEachIndexed { i, season ->
            val seasonAdapter = ArrayObjectAdapter(presenter)
            seasonAdapterMap[season.seasonId] = seasonAdapter
            // The header id is the season's position in the sorted list, and the season name goes
            // through NumberUtils.toPersian.
            val header = HeaderItem(i.toLong(), NumberUtils.toPersian(season.seasonName.orEmpty()))
            mAdapter.add(ListRow(header, seasonAdapter))
            // Episodes load asynchronously; the row starts empty and is filled by
            // observeEpisodesBySeasonId.
            observeEpisodesBySeasonId(season.seasonId)
        }
    }

    var relatedMediaAdapter: ArrayObjectAdapter? = null
    /**
     * Called at most once per view, from the related observer on the first non-empty page, so the
     * related row is always the last row added.
     */
    fun setupRelatedRow() {
        val presenter = MovieCardPresenter(AndroidUtilities.dp(130), AndroidUtilities.dp(180))
        relatedMediaAdapter = ArrayObjectAdapter(presenter)
        val header = HeaderItem(11111, "\u0645\u0631\u062a\u0628\u0637 \u0647\u0627")
        mAdapter.add(
            CustomListRow(
                "related", null, header, relatedMediaAdapter!!
            )
        )
        // Rebinds every row of the page after the append.
        mAdapter.notifyArrayItemRangeChanged(0, mAdapter.size())
    }

    fun setupHeaderRow() {
        // Created only once per fragment, so the header keeps its loading and trailer state across
        // recreated views.
        if (!::headerContainer.isInitialized) {
            headerContainer = HeaderContainer(vodMediaEntity)
        }
        mAdapter.add(headerContainer)
        // The delegate is how the header view reports play and action taps back to this fragment.
        val presenter = HeaderPresenter(object : HeaderDetailView.HeaderDelegate {
            override fun openVideo(vodMediaEntity: VodMediaEntity?) {
                if (vodMediaEntity != null) {
                    // A series is not played directly: the suggested episode is fetched, confirmed
                    // in a dialog, then that episode's play info is requested.
                    if (vodMediaEntity.mediaType == VodMediaEntity.MediaType.SERIES) {
                        getSuggestedEpisode { episode ->
                            showContinueDialog(episode.name.orEmpty()) {
                                getPlayInfo(episode)
                            }
                        }
                    } else {
                        getPlayInfo(vodMediaEntity)
                    }
                }
            }

            override fun actionOnMedia(action: ActionOnMediaInput.Action) {
                // Uses the fragment's loaded media, not a parameter, and sends its id, the action
                // and its track id to the view model.
                viewModel.actionOnMedia(
                    vodMediaEntity?.mediaId!!,
                    action,
                    vodMediaEntity?.trackId
                )
            }

        })
        mPresenterSelector.addClassPresenter(HeaderContainer::class.java, presenter)
    }

    /**
     * The custom title is right aligned and shows the episode name; the positive button runs the
     * callback after closing the dialog.
     */
    fun showContinueDialog(episodeName: String, function: () -> Unit) {
        val customTitle = ViewHelper.createTextViewWhite(
            context, 16, true
        )
        customTitle.gravity = Gravity.RIGHT
        customTitle.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(24), AndroidUtilities.dp(16))
        customTitle.text = episodeName
        continueAlertDialog = AlertDialog.Builder(
            requireContext(), R.style.Theme_AppCompat_Dialog_MinWidth
        ).setCustomTitle(customTitle).setMessage(
            String.format(
                getString(R.string.playSuggestedEpisodeDialog), episodeName
            )
        ).setPositiveButton("پخش") { dialog, which ->
            dialog.dismiss()
            function()
        }.setNegativeButton("انصراف", null).show()
        // Buttons exist only after show(), so their colours and focus are set afterwards; focusing
        // the positive button puts remote control focus on it.
        continueAlertDialog?.getButton(
            AlertDialog.BUTTON_NEGATIVE
        )?.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.redPrimary
            )
        )
        continueAlertDialog?.getButton(
            AlertDialog.BUTTON_POSITIVE
        )?.requestFocus()
        continueAlertDialog?.getButton(
            AlertDialog.BUTTON_POSITIVE
        )?.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.redPrimary
            )
        )
    }

    /**
     * Records which media is being played so the play info observer knows what to hand to the
     * player.
     */
    fun getPlayInfo(vodMediaEntity: VodMediaEntity) {
        if (loadingPlayInfoData) return
        viewModel.media = vodMediaEntity
        viewModel.getPlayInfo(vodMediaEntity.mediaId)
    }

    var videoExtraDataViewModel: VodMediaExtraDataViewModel? = null
    fun observePlayInfo() {
        // Only content that getContentIfNotHandled still returns is acted on; a null result skips
        // the event.
        viewModel.playInfoUseCase.liveData.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { response ->
                when (response) {
                    is BaseResponse.Loading -> {
                        showLoadingPlayInfo(true)
                    }

                    is BaseResponse.Error -> {
                        showLoadingPlayInfo(false)
                        when (response.error) {
                            is BaseError.AccessDenied, is BaseError.InvalidInput -> {
                                showErrorDialog("\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0627\u0628\u062a\u062f\u0627 \u0644\u0627\u06af\u06cc\u0646 \u06a9\u0646\u06cc\u062f.")
                            }

                            else -> {
                                showErrorDialog(
                                    "\u0645\u0634\u06a9\u0644 \u062f\u0631 \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631",
                                    showAccessDialog = false
                                )
                            }
                        }
                    }

                    is BaseResponse.Success -> {
                        showLoadingPlayInfo(false)
                        // Success needs viewModel.media; the player gets that media with the play
                        // info, or the access dialog is shown with the server's message, url and
                        // link.
                        viewModel.media?.let { media ->
                            if (response.data.hasAccess == true) {
                                changeFragment(
                                    PlaybackVideoFragment.newInstance(
                                        media, response.data
                                    )
                                )
                            } else {
                                showErrorDialog(
                                    response.data.accessMessageText,
                                    response.data.accessMessageUrl,
                                    response.data.accessMessageLink
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paging state for the related row, read by the scroll callback in initPage and updated by
     * this observer.
     */
    var relatedIsLoading = false
    var relatedNextStartId: String? = null
    var relatedHasContinue: Boolean = true
    fun observeRelatedMedia() {
        // One observer per view: the one added with the view is replaced once the page is built.
        videoExtraDataViewModel?.relatedUseCase?.liveData?.removeObservers(viewLifecycleOwner)
        videoExtraDataViewModel?.relatedUseCase?.liveData?.observe(viewLifecycleOwner) {
            when (it) {
                is BaseResponse.Loading -> {
                    relatedIsLoading = true
                }

                is BaseResponse.Error -> {
                    relatedIsLoading = false
                }

                is BaseResponse.Success -> {
                    relatedIsLoading = false
                    if (needToCreateRelatedRow) {
                        // No related row is created while the first page is empty
                        if (it.data.relatedMedia.isNullOrEmpty()) return@observe
                        needToCreateRelatedRow = false
                        setupRelatedRow()
                    }
                    // A missing flag means no further pages.
                    relatedHasContinue = it.data.hasContinue ?: false
                    relatedNextStartId = it.data.nextStartId
                    it.data.relatedMedia?.let { relateds ->
                        relatedMediaAdapter?.let { adapter ->
                            adapter.addAll(adapter.size(), relateds)
                            // Rebinds only the appended items; with 10 items already shown and a
                            // page of 8, the size becomes 18 and the range is 10 to 18.
                            adapter.notifyArrayItemRangeChanged(
                                adapter.size() - relateds.size, relateds.size
                            )
                        }
                    }

                }
            }
        }
    }

    /**
     * Reset to true by initPage for each built page and cleared once the related row exists.
     */
    var needToCreateRelatedRow = true
    /**
     * Sets the guard used by getPlayInfo and the header's loading flag, then rebinds row 0, where
     * the header always sits.
     */
    fun showLoadingPlayInfo(isLoading: Boolean) {
        loadingPlayInfoData = isLoading
        headerContainer.loading = isLoading
        mAdapter.notifyArrayItemRangeChanged(0, 1)
    }

    /**
     * With showAccessDialog true the dialog is built by AlertCreator; otherwise a single-button
     * dialog is shown, falling back to the same text as the AccessDenied case when message is
     * null.
     */
    fun showErrorDialog(
        message: String? = null,
        url: String? = null,
        link: LinkObject? = null,
        showAccessDialog: Boolean = true,
    ) {
        if (showAccessDialog) {
            AlertCreator.showNotAccessDialog(
                activity, message, url, link
            )

        } else {
            val alert =
                AlertDialog.Builder(requireContext(), R.style.Theme_AppCompat_Dialog_MinWidth)
                    .setMessage(message ?: "\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0627\u0628\u062a\u062f\u0627 \u0644\u0627\u06af\u06cc\u0646 \u06a9\u0646\u06cc\u062f.").setPositiveButton(
                        "باشه"
                    ) { dialog, which ->
                        dialog.dismiss()
                        if (showAccessDialog) {
                            AndroidUtilities.runOnUIThread({
                                (activity as? MainActivity)?.presentProfile()
                            }, 500)
                        }
                    }
            if (showAccessDialog) {
                alert.setNegativeButton("انصراف", null)
            }
            // Buttons are styled and focused after show(), because they are only created then.
            val dialog = alert.show()
            dialog.getButton(
                AlertDialog.BUTTON_NEGATIVE
            )?.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.redPrimary
                )
            )
            dialog.getButton(
                AlertDialog.BUTTON_POSITIVE
            )?.setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.redPrimary
                )
            )
            dialog.getButton(
                AlertDialog.BUTTON_POSITIVE
            )?.requestFocus()
        }
    }

    fun observeLiveData() {
        // Error offers a retry, Loading shows the activity's progress bar, and Success stores the
        // media and builds the page.
        viewModel.useCaseGetMediaDetail.liveData.observe(viewLifecycleOwner) {
            when (it) {
                is BaseResponse.Error -> {
                    (activity as? MainActivity)?.showRetryTextView {
                        viewModel.useCaseGetMediaDetail.retry()
                    }
                }

                is BaseResponse.Loading -> {
                    (activity as? MainActivity)?.showProgressbar(true)
                }

                is BaseResponse.Success -> {
                    (activity as? MainActivity)?.showProgressbar(false)
                    vodMediaEntity = it.data.media
                    // The trailer fetch runs beside the page build and later fills
                    // headerContainer's trailer url.
                    if (vodMediaEntity?.hasTrailer == true) {
                        vodMediaEntity?.let { media -> getPlayTrailerInfoData(media) }
                    }
                    // ViewModelProvider keeps one instance per class for this fragment, so the
                    // factory, and its media, are only used the first time; a null media throws
                    // here.
                    videoExtraDataViewModel = ViewModelProvider(
                        this,
                        VodMediaExtraDataViewModel.VodMediaExtraDataViewModelFactory(
                            vodMediaEntity!!, SeasonEpisodesSectionType.MediaInfo
                        )
                    )[VodMediaExtraDataViewModel::class.java]
                    initPage()
                }
            }
        }
    }

    /**
     * Maps season id to that season's row adapter; a repeated season id replaces the earlier
     * adapter.
     */
    val seasonAdapterMap: ConcurrentHashMap<String, ArrayObjectAdapter> =
        ConcurrentHashMap()

    fun observeEpisodesBySeasonId(seasonId: String) {
        videoExtraDataViewModel?.episodesLiveData(seasonId)?.observe(viewLifecycleOwner) {
            when (it) {
                is BaseResponse.Loading -> {}
                is BaseResponse.Error -> {}
                is BaseResponse.Success -> {
                    // Episodes are inserted at position 0 of the season's adapter and only that
                    // range is rebound; a season id missing from the map is ignored.
                    it.data.episodes?.let { episodes ->
                        seasonAdapterMap[seasonId]?.addAll(
                            0, episodes
                        )
                        seasonAdapterMap[seasonId]?.notifyArrayItemRangeChanged(
                            0, episodes.size
                        )
                    }
                }
            }
        }
    }

    /**
     * Earlier observers are removed first so only one handles the trailer response; the guard
     * blocks a second request while one is loading.
     */
    fun getPlayTrailerInfoData(vodMediaEntity: VodMediaEntity) {
        if (loadingPlayTrailerInfoData) return
        viewModel.media = vodMediaEntity
        viewModel.playTrailerInfoUseCase.liveData.removeObservers(viewLifecycleOwner)
        viewModel.playTrailerInfoUseCase.liveData.observe(viewLifecycleOwner) { response ->
            when (response) {
                is BaseResponse.Loading -> {
                    loadingPlayTrailerInfoData = true
                }

                is BaseResponse.Error -> {
                    loadingPlayTrailerInfoData = false
                }

                is BaseResponse.Success -> {
                    loadingPlayTrailerInfoData = false
                    // Without a play url the header is left unchanged; otherwise row 0 is rebound
                    // to show the trailer.
                    response.data.play_data?.play_url?.let {
                        headerContainer.trailerUrl = it
                        mAdapter.notifyArrayItemRangeChanged(0, 1)
                    }
                }
            }
        }
    }

    lateinit var mAdapter: ArrayObjectAdapter

    inner class ItemViewClickedListener : OnItemViewClickedListener {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder,
            row: Row
        ) {
            // Cast cards open the cast details page and media cards open a new details page
            // without a share string; any other item, such as the header or description, does
            // nothing.
            when (item) {
                is VodCastEntity -> {
                    changeFragment(
                        CastDetailsFragment.newInstance(
                            item.castId, item.castName.orEmpty()
                        )
                    )
                }

                is VodMediaEntity -> {
                    changeFragment(
                        newInstance(
                            item.mediaId, null, item.trackId
                        )
                    )
                }
            }
        }
    }

    /**
     * The player is released before super, while the row views can still be looked up.
     */
    override fun onDestroyView() {
        getHeaderDetailView()?.destroyPlayer()
        super.onDestroyView()
    }

    /**
     * Returns null before the header exists, when it is not in the current adapter, or when its
     * row has no bound view holder.
     */
    fun getHeaderDetailView(): HeaderDetailView? {
        if (!::headerContainer.isInitialized) {
            return null
        }
        val headerIndex = mAdapter.indexOf(headerContainer)
        return if (headerIndex in 0 until mAdapter.size()) {
            val rowViewHolder = getRowViewHolder(headerIndex)
            rowViewHolder?.view as? HeaderDetailView
        } else {
            null
        }
    }

    /**
     * Pauses the header's player with the fragment and restarts it in onResume, when the header
     * view can be found.
     */
    override fun onPause() {
        super.onPause()
        getHeaderDetailView()?.pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        getHeaderDetailView()?.playPlayer()

    }

    data class TitleDescription(val title: String, val description: String)

    /**
     * Both base class hooks return false for this page.
     */
    override fun needHeader(): Boolean {
        return false
    }

    override fun needNavbar(): Boolean {
        return false
    }

}
