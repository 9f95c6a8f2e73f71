/*
 * Extends a leanback ListRow with a string id, an optional ListObject and a grid flag, all fixed
 * at construction.
 */
package com.example.vod.utils

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

import com.example.vod.vod.domain.model.ListObject

class CustomListRow(val customId: String, val listObject: ListObject? = null, header: HeaderItem, adapter: ObjectAdapter?,
val isGrid: Boolean = false
    ): ListRow(header, adapter) {
}
