package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Play data of a media's main content or trailer.
 */
class GetPlayInfoInput(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("type") val type: TypeEnum?,
    @SerializedName("track_id") val trackId: String?
) {
    /**
     * Gson sends the constant name, so these names must match the server's values.
     */
    enum class TypeEnum { Main, Trailer }
}
