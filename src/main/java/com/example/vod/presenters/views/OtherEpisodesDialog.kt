/*
 * Shows a bottom-centred dialog over the player that lists the published episodes of one season
 * and focuses the one now playing. onCreate sets up the window and the list, then starts observing
 * the season's episode LiveData from a ViewModel shared with the player fragment. Each Success
 * result is filtered, tagged with the season name and passed to updateList, along with the index
 * of the current episode. updateList fills the list, scrolls and records pendingFocusItem, which
 * the adapter uses when it binds that row. A row click calls onEpisodeClicked: true keeps the
 * dialog open with a loading row, false dismisses it.
 */
package com.example.vod.presenters.views

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rbmain.tv.R
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.utils.AndroidUtilities
import com.example.vod.vod.VodMediaExtraDataViewModel
import com.example.vod.vod.domain.model.VodSeasonEntity
import com.example.vod.vod.domain.model.input.SeasonEpisodesSectionType
import com.example.vod.vod.domain.model.output.GetSeasonsEpisodesOutput
import com.example.vod.vod.domain.model.output.VodMediaEntity

/**
 * onEpisodeClicked returns whether the dialog should stay open: true shows a loading indicator on
 * the clicked row, false dismisses the dialog.
 */
class OtherEpisodesDialog
(
    val playerFragment: Fragment,
    val mediaEntity: VodMediaEntity,
    val seasonEntity: VodSeasonEntity,
    val onEpisodeClicked: (VodMediaEntity) -> Boolean
) : AlertDialog(playerFragment.requireContext(), R.style.Theme_AppCompat_Dialog_Alert) {

    lateinit var episodesRecyclerview: RecyclerView
    lateinit var vodEpisodeShimmerCell: VodDialogOtherEpisodesShimmerCell
    var episodesAdapter: EpisodesAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    // Set while a request is in flight, so a second observeEpisodesBySeasonId call is ignored; it
    // is cleared on Success or Error.
    var isLoading = false
    // Adapter position that should take focus the next time it is bound; -1 means none.
    var pendingFocusItem = -1
    val episodeItemType = 1001
    val loadingType = 1002


    // Scoped to playerFragment, so ViewModelProvider returns the fragment's existing instance if
    // there is one, and the factory builds it only the first time.
    val vodMediaExtraDataViewModel: VodMediaExtraDataViewModel by lazy {
        val vodMediaExtraDataViewModelFactory = VodMediaExtraDataViewModel.VodMediaExtraDataViewModelFactory(mediaEntity, SeasonEpisodesSectionType.Player)
        ViewModelProvider(playerFragment, vodMediaExtraDataViewModelFactory).get(VodMediaExtraDataViewModel::class.java)
    }

    var episodes = ArrayList<VodMediaEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // With BOTTOM gravity, the y set below is an offset up from the bottom edge, so the
            // dialog sits 100dp above the bottom of the screen.
            window.attributes.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            window.attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning attributes pushes the edited layout params to the window.
            window.attributes = window.attributes.apply { y = AndroidUtilities.dp(100f) }
        }
        setContentView(R.layout.dialog_other_episodes)
        vodEpisodeShimmerCell = VodDialogOtherEpisodesShimmerCell(context)

        episodesAdapter = EpisodesAdapter(context)
        layoutManager = LinearLayoutManager(playerFragment.requireContext())
        episodesRecyclerview = findViewById<RecyclerView>(R.id.episodes_recyclerview)!!
        episodesRecyclerview.setLayoutManager(layoutManager)
        episodesRecyclerview.setAdapter(episodesAdapter)
       // Runs after the RecyclerView and adapter exist, since results go straight into updateList.
       observeEpisodesBySeasonId(seasonEntity.seasonId)
    }

    fun observeEpisodesBySeasonId(vodSeasonId: String) {
        if (isLoading) return
        isLoading = true
        // The observer follows the fragment's lifecycle, not the dialog's, so onStop removes it
        // when the dialog is dismissed.
        vodMediaExtraDataViewModel.episodesLiveData(vodSeasonId).observe(playerFragment) { episodesRes ->
            when (episodesRes) {
                is BaseResponse.Loading -> {
                    isLoading = true
                }
                is BaseResponse.Success -> {
                    isLoading = false
                    // A Success with null episodes leaves the list unchanged.
                    episodesRes.data.episodes?.let { episodes ->
                        val filteredEpisodes =  mutableListOf<VodMediaEntity>()
                        episodes.forEach {
                            // Keeps episodes whose publishInFuture is false or null; for flags
                            // [false, true, null], the first and third remain.
                            if (it.publishInFuture != true)
                                filteredEpisodes.add(it)
                        }
                        for (episode in filteredEpisodes) {
                            // Mutates the received entities so each cell can show the season name.
                            episode.seasonName = seasonEntity.seasonName
                        }
                       // This is -1 when the playing media is not among the published episodes.
                       val currentIndex = filteredEpisodes.indexOfFirst { it.mediaId == mediaEntity.mediaId}
                        updateList(filteredEpisodes, currentIndex)
                    }
                }
                is BaseResponse.Error -> {
                    isLoading = false
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        vodMediaExtraDataViewModel.episodesLiveData(seasonEntity.seasonId).removeObservers(playerFragment)
    }

    fun updateList(list: List<VodMediaEntity>, pendingFocusItem: Int) {
        // Skips a result equal to what is already shown; otherwise the new items are appended to
        // episodes.
        if (episodes == list) return
        episodes.addAll(list)
        episodesAdapter?.notifyDataSetChanged()
        episodesRecyclerview.requestFocus()
        // Index 0 is already at the top and -1 means not found, so only positive indexes scroll;
        // an index of 4 puts the fifth row at the top.
        if (pendingFocusItem > 0) layoutManager?.scrollToPositionWithOffset(pendingFocusItem, 0)
        // The item gets focused once it is bound by the adapter
        this.pendingFocusItem = pendingFocusItem
    }


    inner class EpisodesAdapter(val mContext: Context) : RecyclerView.Adapter<EpisodesAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View
            val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            when (viewType) {
                loadingType -> {
                    view = vodEpisodeShimmerCell
                    layoutParams.rightMargin = AndroidUtilities.dp(10f)
                    layoutParams.leftMargin = AndroidUtilities.dp(10f)
                    view.layoutParams = layoutParams
                }
                episodeItemType -> {
                    view = VodDialogEpisodeCell(mContext)
                    layoutParams.rightMargin = AndroidUtilities.dp(2)
                    layoutParams.leftMargin = AndroidUtilities.dp(2)
                    view.setLayoutParams(layoutParams)
                }
                else -> {
                    view = View(mContext)
                    view.layoutParams = layoutParams
                }
            }
            return ViewHolder(view)
        }

        override fun getItemCount(): Int = episodes.size

        /**
         * Every position below getItemCount is under episodes.size, so rows are bound as episodes.
         */
        override fun getItemViewType(position: Int): Int  = if (position < episodes.size)  episodeItemType else  loadingType


        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if ( getItemViewType(position) == episodeItemType) {
                val cell = holder.itemView as VodDialogEpisodeCell
                val episode = episodes[position]
                // The second argument marks the row of the episode currently playing.
                cell.setData(episode, episode.mediaId ==  this@OtherEpisodesDialog.mediaEntity.mediaId)
                cell.setListener {
                    if(onEpisodeClicked(episode))
                    cell.showLoading()
                    else
                    dismiss()

                }
            }
            // Checked for any view type; resetting to -1 makes the focus request happen only once.
            if (position == pendingFocusItem) {
                holder.itemView.requestFocus()
                pendingFocusItem = -1
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /** The player's episode source; as the click callback it plays the clicked episode, keeping the dialog open meanwhile. */
    interface OtherEpisodesListener : (VodMediaEntity) -> Boolean {
        fun canLoadMore(): Boolean
        fun loadMore()
        fun cancelLoading()
        fun playMedia(parentMedia: VodMediaEntity)
        /**
         * Calls playMedia and always returns true, so the dialog stays open with the clicked row
         * showing loading.
         */
        override fun invoke(media: VodMediaEntity): Boolean = true.also { playMedia(media) }
    }
}
