/*
 * Implements each repository call by handing the matching data-source call to load, which frames
 * it as Loading followed by Success values, or Loading followed by one Error. Arguments pass
 * through unchanged except where the repository fixes one: a null episode id for the suggested
 * episode and a null playlist id for the next media.
 */
package com.example.vod.vod.data.repository

import com.example.vod.common.domain.error.ErrorHandler
import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.vod.data.source.VodDataSource
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.input.SeasonEpisodesSectionType
import com.example.vod.vod.domain.model.input.SectionType
import com.example.vod.vod.domain.repository.VodRepository
import ir.jallavan.vod.domain.model.input.ViewCommercialInput
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * VodRepository over a VodDataSource. Errors never leave a flow: they end it as Error, so the
 * fire-and-forget calls (play position, session duration, commercial view) need no catch of their own.
 * The page start id goes into the data source's paging slot (startId or pageKey).
 */
class VodRepositoryImpl(
    private val dataSource: VodDataSource,
    private val errorHandler: ErrorHandler
) : VodRepository {

    /**
     * The flow is cold, so each collection calls the data source again. catch sits after the whole
     * flow block, so it covers both the suspend call that builds the source flow and the items
     * that flow emits, but not exceptions thrown by the collector. For example, a source emitting
     * x gives Loading, Success(x), and one that throws e gives Loading,
     * Error(errorHandler.getError(e)).
     */
    private fun <T> load(call: suspend VodDataSource.() -> Flow<T>): Flow<BaseResponse<T>> = flow<BaseResponse<T>> {
        // Loading is emitted before the data source is touched, so it comes first even when the
        // call fails at once.
        emit(BaseResponse.Loading)
        // Each item of the source becomes its own Success, so a source emitting several items
        // yields several Successes in order.
        emitAll(dataSource.call().map { BaseResponse.Success(it) })
    }.catch { emit(BaseResponse.Error(errorHandler.getError(it))) }

    override fun getMedia(mediaId: String, referralCode: String?) = load { getMedia(mediaId, referralCode) }
    override fun getMediaByShareString(shareString: String, referralCode: String?) = load { getMediaByShareString(shareString, referralCode) }
    override fun getPlayInfo(mediaId: String?, type: GetPlayInfoInput.TypeEnum, trackId: String?) = load { getPlayInfo(mediaId, type, trackId) }
    override fun getPlaySuggestedEpisode(mediaId: String) = load { getPlaySuggestedEpisode(mediaId, null) }
    override fun getEpisodes(mediaId: String, seasonId: String, startId: String?, type: SeasonEpisodesSectionType) =
        load { getEpisodes(mediaId, seasonId, startId, type) }
    override fun getRelated(mediaId: String, startId: String?, type: SectionType) = load { getRelated(mediaId, startId, type) }
    override fun getNextMediaInfo(mediaId: String) = load { getNextMediaInfo(mediaId, null) }
    override fun getNextEpisodeInfo(episodeId: String) = load { getNextEpisodeInfo(episodeId) }
    override fun actionOnMedia(mediaId: String, action: ActionOnMediaInput.Action, trackId: String?) = load { actionOnMedia(mediaId, action, trackId) }
    override fun getCastDetail(id: String) = load { getCastDetail(id) }
    override fun getCastMedias(id: String, nextPage: String?) = load { getCastMedias(id, nextPage) }
    override fun getListItems(id: String, type: ListObject.ListObjectType?, nextPage: String?, isChannel: Boolean) =
        load { getListItems(id, type, nextPage, isChannel) }
    override fun getListingItems(id: String) = load { getListingItems(id) }
    override fun getCustomMenuItems() = load { getCustomMenuItems() }
    override fun search(query: String?, startId: String?) = load { search(query, startId) }
    override fun getWishList(startId: String?) = load { getWishList(startId) }
    /**
     * The repository's setPlayPosition maps to the data source's setCurrentPlayTime, with the
     * position passed as is.
     */
    override fun setPlayPosition(mediaId: String, position: Long) = load { setCurrentPlayTime(mediaId, position) }
    override fun setSessionPlayDuration(sessionId: String, time: Int) = load { setSessionPlayDuration(sessionId, time) }
    override fun viewCommercial(commercialId: String, viewType: ViewCommercialInput.ViewType, viewTime: Int) =
        load { viewCommercial(commercialId, viewType, viewTime) }
}
