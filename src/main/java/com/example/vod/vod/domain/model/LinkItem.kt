package com.example.vod.vod.domain.model

import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.google.gson.annotations.SerializedName

/**
 * A menu or list entry pointing at a listing, a list, a media or a cast, as type says.
 */
data class LinkItem(
    @SerializedName("type") var type: LinkItemType? = null,
    @SerializedName("listing") var listing: ListingObject? = null,
    @SerializedName("list") var list: ListObject? = null,
    @SerializedName("media") var media: VodMediaEntity? = null,
    @SerializedName("cast") var cast: VodCastEntity? = null,
    @SerializedName("image_url") var image_url: String? = null
) {
    /**
     * Gson matches the JSON type string to these names exactly; any other value reads as null.
     */
    enum class LinkItemType { Listing, List, Media, Cast }
}
