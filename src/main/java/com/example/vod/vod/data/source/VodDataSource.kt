/*
 * The contract each data-source call fulfils: a suspend function returning a Flow of the parsed
 * server result. VodRepositoryImpl calls these inside load, so an implementation may throw, either
 * in the suspend call or while the flow emits, and the caller turns that into an Error value.
 * Every object argument is nullable. The repository passes null for the suggested episode's
 * episode id and for the next media's playlist id.
 */
package com.example.vod.vod.data.source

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
import com.example.vod.vod.domain.model.output.GetNextEpisodeInfoOutput
import com.example.vod.vod.domain.model.output.GetNextMediaInfoOutput
import com.example.vod.vod.domain.model.output.GetPlayContentInfoOutput
import com.example.vod.vod.domain.model.output.GetPlayInfoOutput
import com.example.vod.vod.domain.model.output.GetPlaySuggestedEpisodeOutput
import com.example.vod.vod.domain.model.output.GetRelatedOutput
import com.example.vod.vod.domain.model.output.GetSeasonsEpisodesOutput
import com.example.vod.vod.domain.model.output.VodMediaEntityOutput
import ir.jallavan.vod.domain.model.input.ViewCommercialInput
import kotlinx.coroutines.flow.Flow

/**
 * Where the VOD data comes from; VodNetworkDataSource asks the server through the messenger API.
 */
interface VodDataSource {
    suspend fun getMedia(mediaId: String?, referralCode: String?): Flow<VodMediaEntityOutput>
    suspend fun getMediaByShareString(shareString: String?, referralCode: String?): Flow<VodMediaEntityOutput>
    /**
     * type is nullable here, though VodRepositoryImpl always passes a TypeEnum; the detail screen
     * uses Main or Trailer.
     */
    suspend fun getPlayInfo(mediaId: String?, type: GetPlayInfoInput.TypeEnum?, trackId: String?): Flow<GetPlayInfoOutput>
    suspend fun getPlayContentInfo(streamInfoUrl: String?, contentId: String?): Flow<GetPlayContentInfoOutput>
    /**
     * pageKey is the paging slot for episodes, and the repository fills it from its startId.
     */
    suspend fun getEpisodes(mediaId: String?, seasonId: String?, pageKey: String?, type: SeasonEpisodesSectionType?): Flow<GetSeasonsEpisodesOutput>
    /**
     * VodNextMediaViewModel passes a null startId and SectionType.Player.
     * VodMediaExtraDataViewModel passes the builder's start id and a type converted by name.
     */
    suspend fun getRelated(mediaId: String?, startId: String?, type: SectionType?): Flow<GetRelatedOutput>
    suspend fun getCastDetail(castId: String?): Flow<GetCastDetailsOutput>
    suspend fun getCastMedias(castId: String?, startId: String?): Flow<GetCastMediasOutput>
    suspend fun getWishList(startId: String?): Flow<GetMediaListOutput>
    suspend fun search(query: String?, startId: String?): Flow<GetMediaListOutput>
    suspend fun getListItems(listId: String?, type: ListObject.ListObjectType?, startId: String?, isDescending: Boolean): Flow<GetListItemsOutput>
    suspend fun getListingItems(listingId: String?): Flow<GetListingOutput>
    suspend fun getCustomMenuItems(): Flow<GetCustomMenuItemsOutput>
    /**
     * Flow<Any>: these write calls are typed loosely, and the repository wraps whatever they emit
     * in Success without reading it. The same holds for actionOnMedia, setCurrentPlayTime and
     * setSessionPlayDuration.
     */
    suspend fun viewCommercial(adId: String?, type: ViewCommercialInput.ViewType?, viewTime: Int): Flow<Any>
    suspend fun getPlaySuggestedEpisode(mediaId: String?, episodeId: String?): Flow<GetPlaySuggestedEpisodeOutput>
    suspend fun getNextEpisodeInfo(episodeId: String?): Flow<GetNextEpisodeInfoOutput>
    suspend fun getNextMediaInfo(mediaId: String?, playlistId: String?): Flow<GetNextMediaInfoOutput>
    suspend fun actionOnMedia(mediaId: String?, action: ActionOnMediaInput.Action?, trackId: String?): Flow<Any>
    suspend fun setCurrentPlayTime(mediaId: String?, position: Long): Flow<Any>
    suspend fun setSessionPlayDuration(sessionId: String?, time: Int): Flow<Any>
}
