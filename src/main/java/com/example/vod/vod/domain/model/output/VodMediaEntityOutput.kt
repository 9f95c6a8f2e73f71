package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

/**
 * Answer to getMedia and getMediaByShareString; media is null when the key is missing.
 */
class VodMediaEntityOutput(
    @SerializedName("media") val media: VodMediaEntity? = null
)
