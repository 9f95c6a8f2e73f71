/*
 * Implements VodDataSource by forwarding each request to the API client for the account selected
 * at call time. Every method packs its arguments, nulls included, into an input model, calls the
 * matching client method, and turns the Rx result into a Kotlin Flow with toFlow. Most methods
 * first map the response to its data field. The four write-style calls (viewCommercial,
 * actionOnMedia, setCurrentPlayTime and setSessionPlayDuration) skip that mapping and emit the
 * whole response typed as Any. No state is kept between calls, so no call order is required.
 */
package com.example.vod.vod.data.source.network

import com.example.vod.common.utils.extentions.toFlow
import com.example.vod.vod.ApiRequestMessangerRx
import com.example.vod.vod.UserConfig
import com.example.vod.vod.data.source.VodDataSource
import com.example.vod.vod.domain.model.ListObject
import com.example.vod.vod.domain.model.input.ActionOnMediaInput
import com.example.vod.vod.domain.model.input.GetCastDetailsInput
import com.example.vod.vod.domain.model.input.GetCastMediasInput
import com.example.vod.vod.domain.model.input.GetCustomMenuItemsInput
import com.example.vod.vod.domain.model.input.GetListItemsInput
import com.example.vod.vod.domain.model.input.GetListingInput
import com.example.vod.vod.domain.model.input.GetMediaByShareStringInput
import com.example.vod.vod.domain.model.input.GetMediaInput
import com.example.vod.vod.domain.model.input.GetMediaListInput
import com.example.vod.vod.domain.model.input.GetNextEpisodeInput
import com.example.vod.vod.domain.model.input.GetNextMediaInfoInput
import com.example.vod.vod.domain.model.input.GetPlayContentInfoInput
import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.input.GetPlaySuggestedEpisodeInput
import com.example.vod.vod.domain.model.input.GetRelatedInput
import com.example.vod.vod.domain.model.input.GetSeasonEpisodesInput
import com.example.vod.vod.domain.model.input.SeasonEpisodesSectionType
import com.example.vod.vod.domain.model.input.SectionType
import com.example.vod.vod.domain.model.input.SetSessionPlayDurationInput
import com.example.vod.vod.domain.model.input.SetCurrentPlayTimeInput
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
 * Has no fields or constructor arguments. UserConfig.selectedAccount is read inside every method,
 * so switching accounts affects the next call without rebuilding this object.
 */
class VodNetworkDataSource : VodDataSource {

    override suspend fun getMedia(
        mediaId: String?,
        referralCode: String?
    ): Flow<VodMediaEntityOutput> {
        // The emitted value is the response's data field rather than the wrapper. Null mediaId or
        // referralCode are passed into GetMediaInput as they are, with no check here.
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        ).getMedia(GetMediaInput(mediaId, referralCode)).map { it.data }
            .toFlow()
    }

    /**
     * Follows the same path as getMedia but looks the media up by share string. Both return
     * VodMediaEntityOutput, so callers can handle either result the same way.
     */
    override suspend fun getMediaByShareString(
        shareString: String?,
        referralCode: String?
    ): Flow<VodMediaEntityOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        ).getMediaByShareString(GetMediaByShareStringInput(shareString, referralCode)).map { it.data }
            .toFlow()
    }

    /**
     * The arguments go into GetPlayInfoInput positionally as (mediaId, type, trackId). The enum
     * sits between the two strings, so swapping the ids would not compile, but reordering the
     * constructor would need this call changed too.
     */
    override suspend fun getPlayInfo(
        mediaId: String?,
        type: GetPlayInfoInput.TypeEnum?,
        trackId: String?
    ): Flow<GetPlayInfoOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getPlayInfo(GetPlayInfoInput(mediaId, type, trackId))
            .map { it.data }
            .toFlow()
    }

    override suspend fun getPlayContentInfo(
        streamInfoUrl: String?,
        contentId: String?
    ): Flow<GetPlayContentInfoOutput> {
        // The stream info URL is passed to getPlayStreamInfo on its own, outside the input model,
        // which carries only the content id. Keep the two in that split when changing the call.
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getPlayStreamInfo(streamInfoUrl, GetPlayContentInfoInput(contentId))
            .map { it.data }
            .toFlow()
    }

    /**
     * Three of the four arguments are nullable Strings passed by position, so a swap of mediaId,
     * seasonId or pageKey would still compile. The order must match GetSeasonEpisodesInput
     * exactly. pageKey is forwarded unchanged for paging.
     */
    override suspend fun getEpisodes(
        mediaId: String?,
        seasonId: String?,
        pageKey: String?,
        type: SeasonEpisodesSectionType?
    ): Flow<GetSeasonsEpisodesOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getEpisodes(GetSeasonEpisodesInput(mediaId, seasonId, pageKey, type))
            .map { it.data }
            .toFlow()
    }

    /**
     * mediaId and startId are both nullable Strings placed by position in GetRelatedInput, so
     * their order must follow that constructor.
     */
    override suspend fun getRelated(
        mediaId: String?,
        startId: String?,
        type: SectionType?
    ): Flow<GetRelatedOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getRelated(GetRelatedInput(mediaId, startId, type))
            .map { it.data }
            .toFlow()
    }

    /**
     * The method is named getCastDetail here, but the client call is getCastDetails. The response
     * data is unwrapped the same way as the other read calls.
     */
    override suspend fun getCastDetail(
        castId: String?
    ): Flow<GetCastDetailsOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getCastDetails(GetCastDetailsInput(castId))
            .map { it.data }
            .toFlow()
    }

    /**
     * castId comes first and startId second, matching GetCastMediasInput. Swapping them would
     * compile and send the wrong values.
     */
    override suspend fun getCastMedias(
        castId: String?,
        startId: String?
    ): Flow<GetCastMediasOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getCastMedias(GetCastMediasInput(castId, startId))
            .map { it.data }
            .toFlow()
    }

    override suspend fun getWishList(
        startId: String?
    ): Flow<GetMediaListOutput> {
        // The wish list and search share GetMediaListInput(startId, query). Passing null as the
        // query is what separates this call from search, so the argument order must stay (startId,
        // query).
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getWishList(GetMediaListInput(startId, null))
            .map { it.data }
            .toFlow()
    }

    /**
     * The parameters arrive as (query, startId) but are swapped into GetMediaListInput's (startId,
     * query) order. Reordering either side silently mixes up the cursor and the search text.
     */
    override suspend fun search(query: String?, startId: String?): Flow<GetMediaListOutput> {
        return ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
            .search(GetMediaListInput(startId, query))
            .map { it.data }
            .toFlow()
    }

    /**
     * isDescending is the only non-nullable argument and is always sent. The other three pass
     * through as they are, in GetListItemsInput's order.
     */
    override suspend fun getListItems(
        listId: String?,
        type: ListObject.ListObjectType?,
        startId: String?,
        isDescending: Boolean
    ): Flow<GetListItemsOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        )
            .getListItems(GetListItemsInput(listId, type, startId, isDescending))
            .map { it.data }
            .toFlow()
    }

    /**
     * Maps to the client's getListing, not a method named after getListingItems, so a search for
     * the client call should use that name.
     */
    override suspend fun getListingItems(
        listingId: String?
    ): Flow<GetListingOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        ).getListing(GetListingInput(listingId))
            .map { it.data }
            .toFlow()
    }

    /**
     * An empty GetCustomMenuItemsInput is still sent, so the only thing that varies between calls
     * is the selected account.
     */
    override suspend fun getCustomMenuItems(
    ): Flow<GetCustomMenuItemsOutput> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        ).getCustomMenuItems(GetCustomMenuItemsInput())
            .map { it.data }
            .toFlow()
    }

    /**
     * Emits the raw response as Any, without mapping to data. viewTime is a non-null Int, while
     * adId and type may be null. ViewCommercialInput is imported from a package separate from the
     * other input models.
     */
    override suspend fun viewCommercial(
        adId: String?,
        type: ViewCommercialInput.ViewType?,
        viewTime: Int
    ): Flow<Any> {
        return ApiRequestMessangerRx.getInstance(
            UserConfig.selectedAccount
        ).viewCommercial(ViewCommercialInput(adId, type, viewTime)).toFlow()
    }

    /**
     * The result is the unwrapped data of the suggested-episode response. mediaId and episodeId
     * are placed by position and must keep that order.
     */
    override suspend fun getPlaySuggestedEpisode(
        mediaId: String?,
        episodeId: String?
    ): Flow<GetPlaySuggestedEpisodeOutput> {
        return ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
            .getPlaySuggestedEpisode(GetPlaySuggestedEpisodeInput(mediaId, episodeId)).map { it.data }
            .toFlow()
    }

    /**
     * Takes only an episode id and wraps it in GetNextEpisodeInput before unwrapping the response
     * data.
     */
    override suspend fun getNextEpisodeInfo(episodeId: String?): Flow<GetNextEpisodeInfoOutput> {
        return ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
            .getNextEpisodeInfo(GetNextEpisodeInput(episodeId)).map { it.data }
            .toFlow()
    }

    /**
     * mediaId and playlistId are both nullable Strings placed by position in
     * GetNextMediaInfoInput, so their order must follow that constructor.
     */
    override suspend fun getNextMediaInfo(mediaId: String?, playlistId: String?): Flow<GetNextMediaInfoOutput> {
        return ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
            .getNextMediaInfo(GetNextMediaInfoInput(mediaId, playlistId)).map { it.data }
            .toFlow()
    }

    /**
     * Emits the raw response as Any. action is a nullable enum, so a null action reaches the input
     * model unchanged.
     */
    override suspend fun actionOnMedia(
        mediaId: String?,
        action: ActionOnMediaInput.Action?,
        trackId: String?
    ): Flow<Any> {
        return ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
            .actionOnMedia(ActionOnMediaInput(mediaId, action, trackId))
            .toFlow()
    }

    /**
     * position is a non-null Long sent as it is. No range check is made here, so a negative value
     * would be passed on.
     */
    override suspend fun setCurrentPlayTime(
        mediaId: String?,
        position: Long
    ): Flow<Any> {
        return ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
            .setCurrentPlayTime(SetCurrentPlayTimeInput(mediaId, position))
            .toFlow()
    }

    /**
     * Like setCurrentPlayTime, this emits the whole response as Any. time is a non-null Int
     * forwarded without checks.
     */
    override suspend fun setSessionPlayDuration(
        sessionId: String?,
        time: Int
    ): Flow<Any> {
        return ApiRequestMessangerRx.getInstance(UserConfig.selectedAccount)
            .setSessionPlayDuration(SetSessionPlayDurationInput(sessionId, time))
            .toFlow()
    }
}
