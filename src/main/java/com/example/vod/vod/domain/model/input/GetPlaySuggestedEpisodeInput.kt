package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * The episode of a series to play next.
 */
class GetPlaySuggestedEpisodeInput(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("episode_id") val episodeId: String?
)
