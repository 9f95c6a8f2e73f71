/*
 * Gson-mapped response carrying the list objects found under the lists key.
 */
package com.example.vod.vod.domain.model.output

import com.example.vod.vod.domain.model.ListObject
import com.google.gson.annotations.SerializedName

class GetListingOutput (
    @SerializedName("lists")
    val lists: ArrayList<ListObject>?
)
