/*
 * Gson-mapped media page holding the medias array plus a next_start_id cursor and a nullable
 * continuation flag.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GetMediaListOutput (
    @SerializedName("medias")
    val relatedMedia: List<VodMediaEntity>?,

    @SerializedName("next_start_id")
    val nextStartId: String?,

    @SerializedName("has_continue")
    val hasContinue: Boolean?
)
