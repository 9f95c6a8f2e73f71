package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * The lists of a listing.
 */
class GetListingInput(
    @SerializedName("listing_id") val listingId: String?
)
