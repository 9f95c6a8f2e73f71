/*
 * Holds one ad entry for video playback, filled from JSON through Gson's SerializedName keys, and
 * makes it Parcelable so it can pass between Android components. writeToParcel and the Parcel
 * constructor must walk the fields in the same order. Each nullable field is written as an Int
 * presence flag, followed by its value only when that flag is 1.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodPlayCommercialObject(
    @SerializedName("title")
    val title: String?,

    @SerializedName("can_skip")
    val can_skip: Boolean?,

    @SerializedName("start_time")
    var start_time: Int,

    @SerializedName("skip_time")
    val skip_time: Int?,

    @SerializedName("link")
    val link: LinkObject?,

    @SerializedName("video_ads_url")
    val video_ads_url: String?,

    @SerializedName("id")
    val id: String?,

    @SerializedName("thumb_url")
    val thumb_url: String?,

    var processed: Boolean = false
) : Parcelable {
    /**
     * Reads fields back in exactly the order writeToParcel wrote them; a flag of 0 yields null and
     * reads nothing more, so a skip_time of 15 is read as 1 then 15.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 },
        parcel.readInt(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it != 0) LinkObject.createFromParcel(parcel) else null },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)

        if(can_skip == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt((if (can_skip) 1 else 0))
        }

        out.writeInt(start_time)

        if(skip_time == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(skip_time)
        }

        // The link is written by its own writeToParcel and read back through
        // LinkObject.createFromParcel, which must consume exactly what it wrote.
        if(link == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            link.writeToParcel(out, flags)
        }

        out.writeString(video_ads_url)

        out.writeString(id)

        out.writeString(thumb_url)

        // processed has no JSON key but is still parcelled; as a data class constructor property
        // it, like the mutable start_time, counts in equals and hashCode.
        out.writeInt(if (processed) 1 else 0)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VodPlayCommercialObject> {
        override fun createFromParcel(parcel: Parcel): VodPlayCommercialObject {
            return VodPlayCommercialObject(parcel)
        }

        override fun newArray(size: Int): Array<VodPlayCommercialObject?> {
            return arrayOfNulls(size)
        }
    }
}
