package com.example.vod.vod.domain.repository

import com.example.vod.common.domain.model.BaseResponse
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.input.SeasonEpisodesSectionType
import com.example.vod.vod.domain.model.input.SectionType
import com.example.vod.vod.domain.model.output.GetCastDetailsOutput
import com.example.vod.vod.domain.model.output.GetCastMediasOutput
import com.example.vod.vod.domain.model.output.GetCustomMenuItemsOutput
import com.example.vod.vod.domain.model.output.GetListItemsOutput
import com.example.vod.vod.domain.model.output.GetListingOutput
import com.example.vod.vod.domain.model.output.GetMediaListOutput
import com.example.vod.vod.domain.model.output.GetNextMediaInfoOutput
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput
import com.example.vod.vod.domain.model.output.GetPlaySuggestedEpisodeOutput
import com.example.vod.vod.domain.model.output.GetRelatedOutput
import com.example.vod.vod.domain.model.output.GetSeasonsEpisodesOutput
import com.example.vod.vod.domain.model.output.VodMediaEntityOutput
import ir.jallavan.vod.domain.model.input.ViewCommercialInput
import kotlinx.coroutines.flow.Flow

/**
 * The VOD data the pages load: each flow yields Loading, then Success with the data or Error.
 * Paged lists take the start id of the page (null for the first).
 */
interface VodRepository {
    fun getMedia(mediaId: String, referralCode: String?): Flow<BaseResponse<VodMediaEntityOutput>>
    fun getMediaByShareString(shareString: String, referralCode: String?): Flow<BaseResponse<VodMediaEntityOutput>>
    fun getPlayInfo(mediaId: String?, type: GetPlayInfoInput.TypeEnum, trackId: String?): Flow<BaseResponse<GetPlayInfoOutput>>
    fun getPlaySuggestedEpisode(mediaId: String): Flow<BaseResponse<GetPlaySuggestedEpisodeOutput>>
    fun getEpisodes(mediaId: String, seasonId: String, startId: String?, type: SeasonEpisodesSectionType): Flow<BaseResponse<GetSeasonsEpisodesOutput>>
    fun getRelated(mediaId: String, startId: String?, type: SectionType): Flow<BaseResponse<GetRelatedOutput>>
    fun getNextMediaInfo(mediaId: String): Flow<BaseResponse<GetNextMediaInfoOutput>>
    fun actionOnMedia(mediaId: String, action: ActionOnMediaInput.Action, trackId: String?): Flow<BaseResponse<Any>>
    fun getCastDetail(id: String): Flow<BaseResponse<GetCastDetailsOutput>>
    fun getCastMedias(id: String, nextPage: String?): Flow<BaseResponse<GetCastMediasOutput>>
    fun getListItems(id: String, type: ListObject.ListObjectType?, nextPage: String?, isChannel: Boolean): Flow<BaseResponse<GetListItemsOutput>>
    fun getListingItems(id: String): Flow<BaseResponse<GetListingOutput>>
    fun getCustomMenuItems(): Flow<BaseResponse<GetCustomMenuItemsOutput>>
    fun search(query: String?, startId: String?): Flow<BaseResponse<GetMediaListOutput>>
    fun getWishList(startId: String?): Flow<BaseResponse<GetMediaListOutput>>
    fun setPlayPosition(mediaId: String, position: Long): Flow<BaseResponse<Any>>
    fun setSessionPlayDuration(sessionId: String, time: Int): Flow<BaseResponse<Any>>
    fun viewCommercial(commercialId: String, viewType: ViewCommercialInput.ViewType, viewTime: Int): Flow<BaseResponse<Any>>
}
