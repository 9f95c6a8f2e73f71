package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * The media to play after this one.
 */
class GetNextMediaInfoInput(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("playlist_id") val playlistId: String?
)
