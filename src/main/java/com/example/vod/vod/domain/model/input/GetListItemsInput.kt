package com.example.vod.vod.domain.model.input

import com.example.vod.vod.domain.model.ListObject
import com.google.gson.annotations.SerializedName

/**
 * A list's items, one page from start_id (null for the first).
 */
class GetListItemsInput(
    @SerializedName("list_id") val listId: String?,
    @SerializedName("type") val type: ListObject.ListObjectType?,
    @SerializedName("start_id") val startId: String?,
    @SerializedName("is_descending") val isDescending: Boolean
)
