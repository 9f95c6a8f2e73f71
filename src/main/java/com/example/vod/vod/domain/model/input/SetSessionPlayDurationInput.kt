package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Seconds played in a play session.
 */
class SetSessionPlayDurationInput(
    @SerializedName("session_id") val sessionId: String?,
    @SerializedName("time") val time: Int
)
