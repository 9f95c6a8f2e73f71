/*
 * Gson-mapped response giving the following episode and a nullable flag saying whether one exists.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GetNextEpisodeInfoOutput (
    @SerializedName("next_episode")
    val nextEpisode: VodMediaEntity?,

    @SerializedName("has_next_episode")
    val hasNext: Boolean?
)
