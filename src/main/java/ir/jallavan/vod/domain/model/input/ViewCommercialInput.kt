/*
 * Carries a commercial-view report whose fields Gson writes under snake_case keys: the commercial
 * id, how viewing ended, and the viewed time.
 */
package ir.jallavan.vod.domain.model.input

import com.google.gson.annotations.SerializedName

data class ViewCommercialInput(
    @SerializedName("play_commercial_id")
    val playCommercialId: String?,
    @SerializedName("view_type")
    val viewType: ViewType?,
    @SerializedName("view_time")
    val viewTime: Int
) {
    enum class ViewType {
        Skip, Full, Error, Exit
    }
}
