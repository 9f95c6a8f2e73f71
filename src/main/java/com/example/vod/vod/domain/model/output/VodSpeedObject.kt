/*
 * Describes one playback-speed choice and carries it across Android components as a Parcel, with
 * rate, title and is_selected written and read in that order.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A playback-speed option; the player reads is_selected() and marks the chosen one with set_selected.
 */
class VodSpeedObject(
    @SerializedName("rate") val rate: Float? = null,
    @SerializedName("title") val title: String? = null,
    @JvmField @SerializedName("is_selected") var is_selected: Boolean? = null
) : Parcelable {
    fun is_selected() = is_selected
    /**
     * Only the selection flag is mutable, so the same object can be re-marked.
     */
    fun set_selected(selected: Boolean) { is_selected = selected }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags the value's type, so a null rate survives the trip as null.
        parcel.writeValue(rate)
        parcel.writeString(title)
        parcel.writeValue(is_selected)
    }

    companion object CREATOR : Parcelable.Creator<VodSpeedObject> {
        override fun createFromParcel(parcel: Parcel) = VodSpeedObject(
            parcel.readValue(null) as Float?, parcel.readString(), parcel.readValue(null) as Boolean?)

        override fun newArray(size: Int): Array<VodSpeedObject?> = arrayOfNulls(size)
    }
}
