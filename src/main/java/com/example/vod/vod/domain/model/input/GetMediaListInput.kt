package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Wish list (query null) or search, one page from start_id (null for the first).
 */
class GetMediaListInput(
    @SerializedName("start_id") val startId: String?,
    @SerializedName("query") val query: String?
)
