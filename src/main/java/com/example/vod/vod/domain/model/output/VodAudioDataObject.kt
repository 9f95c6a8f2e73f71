/*
 * Describes one audio track the player can offer and lets the player flag the chosen one. It
 * crosses Android components as a Parcel, with its fields in the order id, display_name,
 * is_selected, language.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An audio-language option; title is the name shown, display_name.
 */
class VodAudioDataObject(
    @SerializedName("id") val id: String? = null,
    @SerializedName("display_name") val display_name: String? = null,
    @JvmField @SerializedName("is_selected") var is_selected: Boolean? = null,
    @SerializedName("language") val language: String? = null
) : Parcelable {
    val title: String? get() = display_name
    fun is_selected() = is_selected
    fun set_selected(selected: Boolean) { is_selected = selected }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(display_name)
        // writeValue keeps a null flag null; readValue(null) returns it as a Boolean?.
        parcel.writeValue(is_selected)
        parcel.writeString(language)
    }

    companion object CREATOR : Parcelable.Creator<VodAudioDataObject> {
        override fun createFromParcel(parcel: Parcel) = VodAudioDataObject(
            parcel.readString(), parcel.readString(), parcel.readValue(null) as Boolean?, parcel.readString())

        override fun newArray(size: Int): Array<VodAudioDataObject?> = arrayOfNulls(size)
    }
}
