/*
 * Holds a timed text message for playback, mapped from JSON by Gson, with enums for its kind and
 * for which clock its times use, and makes it Parcelable. writeToParcel and the Parcel constructor
 * share one field order, with an Int presence flag before every nullable value.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodPlayMessageObject(
    @SerializedName("text")
    val text: String?,

    @SerializedName("type")
    val type: TypeEnum?,

    @SerializedName("start_time")
    val start_time: Int?,

    @SerializedName("end_time")
    val end_time: Int?,

    @SerializedName("time_type")
    val time_type: TimeTypeEnum?
) : Parcelable {
    /**
     * Each 0 flag gives null and reads nothing further; enum values come back from their stored
     * names via valueOf, which throws if a name no longer matches a constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().let { if (it == 0) null else TypeEnum.valueOf(parcel.readString()!!) },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readInt().let { if (it == 0) null else TimeTypeEnum.valueOf(parcel.readString()!!) }
    )

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.writeString(text)

        if(type == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            // Writes the constant's name rather than its ordinal, so reordering TypeEnum constants
            // keeps parcels readable but renaming one does not.
            out.writeString(type.name)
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

        if(time_type == null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeString(time_type.name)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VodPlayMessageObject> {
        override fun createFromParcel(parcel: Parcel): VodPlayMessageObject {
            return VodPlayMessageObject(parcel)
        }

        override fun newArray(size: Int): Array<VodPlayMessageObject?> {
            return arrayOfNulls(size)
        }
    }

    enum class TypeEnum {
        Info,
        Warning,
    }

    enum class TimeTypeEnum {
        StreamTime,
        ViewTime,
    }
}
