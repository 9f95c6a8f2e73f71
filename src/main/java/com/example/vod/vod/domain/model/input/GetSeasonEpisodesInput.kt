package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * A season's episodes, one page from start_id (null for the first).
 */
class GetSeasonEpisodesInput(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("season_id") val seasonId: String?,
    @SerializedName("start_id") val startId: String?,
    @SerializedName("type") val type: SeasonEpisodesSectionType?
)
