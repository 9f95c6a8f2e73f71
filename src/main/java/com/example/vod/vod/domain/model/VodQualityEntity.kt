package com.example.vod.vod.domain.model

/**
 * Unlike the other models, this class has no Parcelable support, and title and is_selected can be
 * changed after creation.
 */
data class VodQualityEntity(
    val id: String,
    val bitrate: Int?,
    var title: String?,
    var is_selected: Boolean?)
