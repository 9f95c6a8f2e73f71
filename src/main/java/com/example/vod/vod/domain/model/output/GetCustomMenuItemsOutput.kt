/*
 * Gson-mapped response holding custom menu link items and compared by that list alone.
 */
package com.example.vod.vod.domain.model.output

import com.example.vod.vod.domain.model.LinkItem
import com.google.gson.annotations.SerializedName

data class GetCustomMenuItemsOutput(
    @SerializedName("link_items")
    val linkItems: ArrayList<LinkItem>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GetCustomMenuItemsOutput

        // Lists compare element by element, and two null lists count as equal.
        if (linkItems != other.linkItems) return false

        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0, which keeps hashCode consistent with equals for null lists.
        return linkItems?.hashCode() ?: 0
    }
}
