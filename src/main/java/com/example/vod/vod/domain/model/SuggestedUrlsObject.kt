/*
 * Holds two optional suggested strings that Gson reads from JSON, each defaulting to null.
 */
package com.example.vod.vod.domain.model

import com.google.gson.annotations.SerializedName

class SuggestedUrlsObject(
    @SerializedName("suggested_url") var suggested_url: String? = null,
    @SerializedName("suggested_vod") var suggested_vod: String? = null
)
