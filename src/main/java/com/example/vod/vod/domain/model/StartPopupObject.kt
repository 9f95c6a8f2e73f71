package com.example.vod.vod.domain.model

import com.google.gson.annotations.SerializedName

/**
 * An announcement shown at start: a High one before the update alert, a Low one when no update is
 * due; each at most count_show times.
 */
class StartPopupObject(
    @SerializedName("id") var id: String? = null,
    @SerializedName("priority") var priority: Priority? = null,
    @SerializedName("count_show") var count_show: Int = 0,
    @SerializedName("title") var title: String? = null,
    @SerializedName("text") var text: String? = null
) {
    /**
     * Gson matches the priority string exactly; any other value reads as null, which is neither
     * High nor Low.
     */
    enum class Priority { High, Low }
}
