package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * A media by its share string.
 */
class GetMediaByShareStringInput(
    @SerializedName("share_string") val shareString: String?,
    @SerializedName("referral_code") val referralCode: String?
)
