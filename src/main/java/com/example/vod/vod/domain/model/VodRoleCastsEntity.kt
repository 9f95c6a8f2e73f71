/*
 * Pairs a role name with its optional cast list, mapped from JSON, and flattens both into a
 * Parcel. The order is the role string, then a presence marker, the size, and each cast entity in
 * turn. The constructor reads these back in the same order and hands each item to VodCastEntity's
 * own Parcelable code.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VodRoleCastsEntity(
    @SerializedName("role") val role: String?,
    @SerializedName("casts") val casts: List<VodCastEntity>?) : Parcelable {
        constructor(parcel: Parcel) : this(
        parcel.readString(),

        // A 0 marker means the list was null; otherwise the size and items follow
        if (parcel.readInt() == 0) {
            null
        } else {
            // The size is read only after a non-zero marker; for example, a two-item list arrives
            // as 1, 2 and then two entities.
            val size = parcel.readInt()
            val list = ArrayList<VodCastEntity>(size)
            for (index in 0 until size) {
                list.add(VodCastEntity.CREATOR.createFromParcel(parcel))
            }
            list
        }) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(role)
        val casts = this.casts
        if (casts == null) {
            parcel.writeInt(0)
        } else {
            // The marker 1 tells the reader that a size and items follow, so an empty list stays
            // distinct from null.
            parcel.writeInt(1)
            parcel.writeInt(casts.size)
            for (entity in casts) {
                entity.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VodRoleCastsEntity> {
        override fun createFromParcel(parcel: Parcel): VodRoleCastsEntity {
            return VodRoleCastsEntity(parcel)
        }

        override fun newArray(size: Int): Array<VodRoleCastsEntity?> {
            return arrayOfNulls(size)
        }
    }
}
