package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * A cast member's details.
 */
class GetCastDetailsInput(
    @SerializedName("cast_id") val castId: String?
)
