/*
 * Holds app update data read by Gson from JSON: a store link, a force flag defaulting to false,
 * the latest version and a list of change notes.
 */
package com.example.vod.vod.domain.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class UpdateObject(
    @SerializedName("store_landing") var store_landing : LinkObject? = null ,
    @SerializedName("force_update") var force_update : Boolean = false,
    @SerializedName("latest_version") var latest_version : String? = null,
    @SerializedName("changes") var changes : ArrayList<String>? = null
)
