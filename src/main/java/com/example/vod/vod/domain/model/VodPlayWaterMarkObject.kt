/*
 * Holds a watermark image URL mapped from the JSON key image_url, and passes it through a Parcel
 * as one string.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodPlayWaterMarkObject(
    @SerializedName("image_url") val image_url: String

) : Parcelable {
    /**
     * Reads back the one string that writeToParcel wrote; the !! throws if the parcel holds null
     * there.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VodPlayWaterMarkObject> {
        override fun createFromParcel(parcel: Parcel): VodPlayWaterMarkObject {
            return VodPlayWaterMarkObject(parcel)
        }

        override fun newArray(size: Int): Array<VodPlayWaterMarkObject?> {
            return arrayOfNulls(size)
        }
    }
}
