package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * A cast member's medias, one page from start_id (null for the first).
 */
class GetCastMediasInput(
    @SerializedName("cast_id") val castId: String?,
    @SerializedName("start_id") val startId: String?
)
