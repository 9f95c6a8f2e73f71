/*
 * Gson-mapped page of media read from the medias key, plus a next_start_id cursor and continuation
 * flag.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GetCastMediasOutput (
    @SerializedName("medias")
    val relatedMedia: List<VodMediaEntity>?,

    @SerializedName("next_start_id")
    val nextStartId: String?,

    @SerializedName("has_continue")
    val hasContinue: Boolean?
)
