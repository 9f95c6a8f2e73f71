/*
 * Gson-mapped play response with a status, a status message and a play data object.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GetPlayContentInfoOutput (
    @SerializedName("status")
    val status: StatusEnum?,
    @SerializedName("status_message")
    val status_message : String?,
    @SerializedName("play_data")
    val play_data: PlayDataObject?
) {
    /**
     * Gson matches JSON status strings to these constant names.
     */
    enum class StatusEnum { Invalid, OK }
}
