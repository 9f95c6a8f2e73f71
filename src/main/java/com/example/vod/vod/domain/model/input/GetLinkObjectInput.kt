package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Body of the older getLinkObject call; Java sets share_string.
 */
class GetLinkObjectInput {
    @JvmField @SerializedName("share_string") var share_string: String? = null
}
