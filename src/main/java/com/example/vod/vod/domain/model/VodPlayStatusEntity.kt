/*
 * Holds a viewer's watch state for a video, finished, in progress or not seen, plus an optional
 * progress position, and makes it Parcelable.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodPlayStatusEntity(
    @SerializedName("status")
    val status: Status,

    @SerializedName("progress_position")
    val progress_position: Long?
) : Parcelable {

    /**
     * status is non-null, so its name is read and turned back with valueOf; progress_position
     * follows an Int flag and is read as a Long only when the flag is nonzero.
     */
    constructor(parcel: Parcel) : this(Status.valueOf(parcel.readString()!!), parcel.readInt().let { if (it==0) null else parcel.readLong() })

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(status.name)
        if(progress_position==null){
            out.writeInt(0)
        }else {
            out.writeInt(1)
            out.writeLong(progress_position)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class Status{
        /**
         * Gson keys equal the constant names, so JSON "InProgress" maps to InProgress.
         */
        @SerializedName("Finished")
        Finished,
        @SerializedName("InProgress")
        InProgress,
        @SerializedName("NotSeen")
        NotSeen
    }

    companion object CREATOR : Parcelable.Creator<VodPlayStatusEntity> {
        override fun createFromParcel(parcel: Parcel): VodPlayStatusEntity {
            return VodPlayStatusEntity(parcel)
        }

        override fun newArray(size: Int): Array<VodPlayStatusEntity?> {
            return arrayOfNulls(size)
        }
    }
}
