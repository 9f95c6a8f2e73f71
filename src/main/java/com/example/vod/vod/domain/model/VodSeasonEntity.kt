/*
 * Describes a season by id, optional name and optional number, mapped from JSON keys, and writes
 * them to a Parcel in that order. The constructor reads them back in the same order, so
 * writeToParcel and the constructor must change together.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodSeasonEntity(
        @SerializedName("season_id") val seasonId: String,
        @SerializedName("season_name") val seasonName: String?,
        @SerializedName("season_number") val seasonNumber: Int?) : Parcelable {

    /**
     * The id is read with !!, so a null there throws; the number is read only when its marker is
     * non-zero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt()

    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(seasonId)
        parcel.writeString(seasonName)
        val seasonNumber = this.seasonNumber
        // A 0 marker means null; otherwise 1 followed by the value
        if (seasonNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(seasonNumber)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VodSeasonEntity> {
        override fun createFromParcel(parcel: Parcel): VodSeasonEntity {
            return VodSeasonEntity(parcel)
        }

        override fun newArray(size: Int): Array<VodSeasonEntity?> {
            return arrayOfNulls(size)
        }
    }
}
