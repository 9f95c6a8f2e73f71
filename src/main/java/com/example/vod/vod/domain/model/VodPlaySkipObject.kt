/*
 * Holds a skip prompt for playback, with its text, the time to jump to and the window in which it
 * applies, read from JSON by Gson and made Parcelable for passing between components.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodPlaySkipObject(
    @SerializedName("skip_text")
    val text: String?,

    @SerializedName("skip_to_time")
    val skip_to_time: Int?,

    @SerializedName("start_time")
    val start_time: Int?,

    @SerializedName("end_time")
    val end_time: Int?
) : Parcelable {
    /**
     * Mirrors writeToParcel: the string first, then for each Int a flag where 0 means null and 1
     * means the value follows, so skip_to_time null with start_time 5 reads 0, then 1 and 5.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it != 0) parcel.readInt() else null }
    )

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        // The order of these blocks must match the constructor exactly.
        if(skip_to_time == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(skip_to_time)
        }
        if(start_time == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(start_time)
        }
        if(end_time == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(end_time)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VodPlaySkipObject> {
        override fun createFromParcel(parcel: Parcel): VodPlaySkipObject {
            return VodPlaySkipObject(parcel)
        }

        override fun newArray(size: Int): Array<VodPlaySkipObject?> {
            return arrayOfNulls(size)
        }
    }
}
