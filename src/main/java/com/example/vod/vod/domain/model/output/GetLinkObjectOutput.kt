package com.example.vod.vod.domain.model.output

import com.example.vod.vod.domain.model.LinkObject
import com.google.gson.annotations.SerializedName

/**
 * Answer of the older getLinkObject call: whether the share string exists, and its link.
 */
class GetLinkObjectOutput {
    /**
     * The no-arg constructor sets false, so a missing key reads as false; link can then be null.
     */
    @JvmField @SerializedName("exist") var exist: Boolean = false
    @JvmField @SerializedName("link") var link: LinkObject? = null
}
