package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * A media by id.
 */
class GetMediaInput(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("referral_code") val referralCode: String?
)
