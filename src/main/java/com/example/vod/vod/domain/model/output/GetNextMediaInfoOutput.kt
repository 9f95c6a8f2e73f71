/*
 * Gson-mapped next-media response whose has_next_media flag is a non-null Boolean, unlike the
 * nullable media.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GetNextMediaInfoOutput (
    @SerializedName("next_media")
    val nextMedia: VodMediaEntity?,

    @SerializedName("has_next_media")
    val hasNextMedia: Boolean
)
