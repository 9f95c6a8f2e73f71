package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * The episode after this one.
 */
class GetNextEpisodeInput(
    @SerializedName("episode_id") val episodeId: String?
)
