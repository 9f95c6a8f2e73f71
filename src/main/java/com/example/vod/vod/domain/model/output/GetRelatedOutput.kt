/*
 * Gson-mapped related media list plus next_start_id and has_continue values, all nullable, with no
 * parcel support.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GetRelatedOutput constructor(
    @SerializedName("related_medias")
    val relatedMedia: List<VodMediaEntity>?,

    @SerializedName("next_start_id")
    val nextStartId: String?,

    @SerializedName("has_continue")
    val hasContinue: Boolean?
)
