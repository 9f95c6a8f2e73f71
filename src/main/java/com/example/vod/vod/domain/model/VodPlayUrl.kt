/*
 * Carries a playback URL and its stream format, MP4 or HLS, as parsed by Gson; it is not
 * Parcelable.
 */
package com.example.vod.vod.domain.model

import com.google.gson.annotations.SerializedName

class VodPlayUrl(
    @SerializedName("url")
    val url: String?,

    @SerializedName("play_type")
    val playType: MediaPlayType?,
) {
    enum class MediaPlayType{
        @SerializedName("MP4")
        MP4,
        @SerializedName("HLS")
        HLS
    }
}
