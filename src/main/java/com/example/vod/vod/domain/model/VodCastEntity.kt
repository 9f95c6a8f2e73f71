/*
 * Describes one cast member with an id, name, role, image and description, read from JSON by Gson
 * and passed as a Parcelable. Although it is a data class, the explicit equals and hashCode
 * replace the generated ones, so only castId decides equality, while copy, toString and the
 * component functions are still generated over all five properties. The Parcel reads and writes
 * the five strings in constructor order.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VodCastEntity(
    @SerializedName("cast_id") val castId: String,
    @SerializedName("cast_name") val castName: String?,
    @SerializedName("role") var role: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("full_description") var fullDescription: String?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VodCastEntity> = object : Parcelable.Creator<VodCastEntity> {

            override fun createFromParcel(parcel: Parcel): VodCastEntity {
                // Reads strings in the order writeToParcel wrote them; castId is non-null, so the
                // !! throws if it reads back as null.
                return VodCastEntity(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<VodCastEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Two cast entries are equal when their cast ids match, and hash alike.
    override fun equals(other: Any?): Boolean {
        return (other as? VodCastEntity)?.castId == castId
    }

    /**
     * Hashing castId alone matches equals, so two entries with the same id but different roles
     * count as one key in a map or set.
     */
    override fun hashCode(): Int = castId.hashCode()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.castId)
        parcel.writeString(this.castName)
        parcel.writeString(this.role)
        parcel.writeString(this.imageUrl)
        parcel.writeString(this.fullDescription)
    }
}
