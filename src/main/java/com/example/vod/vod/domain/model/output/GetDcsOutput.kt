/*
 * Gson-mapped response holding a list of default API URL strings, null by default.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GetDcsOutput (
    @SerializedName("default_api_urls")
var default_api_urls: ArrayList<String>? = null)
