/*
 * Gson-mapped request body pairing a nullable media ID with a non-null playback position.
 */
package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

class SetCurrentPlayTimeInput (
    @SerializedName("media_id")
    val mediaId: String?,
    @SerializedName("play_time")
    val play_time : Long
)
