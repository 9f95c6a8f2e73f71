package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Stream data of a content.
 */
class GetPlayContentInfoInput(
    @SerializedName("content_id") val contentId: String?
)
