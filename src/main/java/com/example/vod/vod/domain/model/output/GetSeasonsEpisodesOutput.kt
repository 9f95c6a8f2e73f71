package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

/**
 * result from season episode list api
 */
class GetSeasonsEpisodesOutput constructor(
    @SerializedName("episodes")
    val episodes: List<VodMediaEntity>?
)
