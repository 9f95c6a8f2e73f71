package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Medias related to a media, one page from start_id (null for the first).
 */
class GetRelatedInput(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("start_id") val startId: String?,
    @SerializedName("type") val type: SectionType?
)
