/*
 * Callback interface taking a media entity, made Parcelable with describeContents of zero and an
 * empty writeToParcel.
 */
package com.example.vod

import android.os.Parcel
import android.os.Parcelable
import com.example.vod.vod.domain.model.output.VodMediaEntity

interface HeaderChangeListener : Parcelable {
    fun onHeaderChange(media: VodMediaEntity)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {}
}
