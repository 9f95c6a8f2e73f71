/*
 * Carries one scheduled programme between Android components as a Parcel. writeToParcel and
 * createFromParcel must handle duration and then media in the same order, or the reader takes the
 * wrong bytes.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.example.vod.vod.domain.model.output.VodMediaEntity
import com.google.gson.annotations.SerializedName

/**
 * One programme of a live channel's looping schedule; duration is in seconds.
 */
class ChannelMedia(
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("media") val media: VodMediaEntity? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(duration)
        parcel.writeParcelable(media, flags)
    }

    companion object CREATOR : Parcelable.Creator<ChannelMedia> {
        /**
         * A null media written by writeParcelable reads back as null here.
         */
        override fun createFromParcel(parcel: Parcel) =
            ChannelMedia(parcel.readInt(), parcel.readParcelable(VodMediaEntity::class.java.classLoader))

        override fun newArray(size: Int): Array<ChannelMedia?> = arrayOfNulls(size)
    }
}
