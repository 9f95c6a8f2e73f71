/*
 * Gson-mapped startup response bundling update, suggested-URL and start-popup objects under their
 * snake_case keys.
 */
package com.example.vod.vod.domain.model.output

import com.example.vod.vod.domain.model.StartPopupObject
import com.example.vod.vod.domain.model.SuggestedUrlsObject
import com.example.vod.vod.domain.model.UpdateObject
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor for this class.
 */
class GetBaseInfoOutput (
    @SerializedName("update")
    var update: UpdateObject? = null,
    @SerializedName("suggested_urls")
    var suggested_urls: SuggestedUrlsObject? = null,
    @SerializedName("start_popup")
    var start_popup: StartPopupObject? = null)
