package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

/**
 * result from vod next episode api
 */
class GetPlaySuggestedEpisodeOutput constructor(
    @SerializedName("episode")
    var episode: VodMediaEntity?
)
