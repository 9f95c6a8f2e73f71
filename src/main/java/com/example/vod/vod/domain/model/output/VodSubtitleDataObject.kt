/*
 * Describes one subtitle file the player can load and carries it across Android components as a
 * Parcel. writeToParcel and createFromParcel must keep url, id, code, title, is_selected in that
 * order; the four strings share one type, so a swap would go unnoticed.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A sidecar subtitle track: url of the file, id ("off" for none), code (its language) and title.
 */
class VodSubtitleDataObject(
    @SerializedName("url") val url: String? = null,
    @SerializedName("id") val id: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("title") val title: String? = null,
    @JvmField @SerializedName("is_selected") var is_selected: Boolean? = null
) : Parcelable {
    fun is_selected() = is_selected
    fun set_selected(selected: Boolean) { is_selected = selected }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeString(title)
        parcel.writeValue(is_selected)
    }

    companion object CREATOR : Parcelable.Creator<VodSubtitleDataObject> {
        override fun createFromParcel(parcel: Parcel) = VodSubtitleDataObject(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readValue(null) as Boolean?)

        override fun newArray(size: Int): Array<VodSubtitleDataObject?> = arrayOfNulls(size)
    }
}
