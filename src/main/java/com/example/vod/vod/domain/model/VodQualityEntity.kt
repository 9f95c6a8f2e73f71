/*
 * One quality option whose selection flag is mutable through plain getter and setter methods.
 */
package com.example.vod.vod.domain.model

data class VodQualityEntity(
    val id: String,
    val bitrate: Int?,
    var title: String?,
    @JvmField var is_selected: Boolean?) {
    fun is_selected() = is_selected
    fun set_selected(selected: Boolean) { is_selected = selected }
}
