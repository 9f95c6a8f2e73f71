/*
 * Gson-mapped page of mixed list content with medias, link items and casts, each nullable. It also
 * carries a next_start_id cursor and a has_continue flag for paging further.
 */
package com.example.vod.vod.domain.model.output

import com.example.vod.vod.domain.model.LinkItem
import com.example.vod.vod.domain.model.VodCastEntity
import com.google.gson.annotations.SerializedName

class GetListItemsOutput (
    @SerializedName("medias")
    val medias: ArrayList<VodMediaEntity>?,
    @SerializedName("link_items")
    val linkItems: ArrayList<LinkItem>?,

    @SerializedName("casts")
    val casts: ArrayList<VodCastEntity>?,

    @SerializedName("next_start_id")
    val nextStartId: String?,

    @SerializedName("has_continue")
    val hasContinue: Boolean?
)
