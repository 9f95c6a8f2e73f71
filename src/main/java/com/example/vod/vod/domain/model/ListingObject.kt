/*
 * Maps a server listing with an id, title and id_name from JSON through Gson and carries it
 * between Android components as a Parcelable. writeToParcel writes the three strings in
 * declaration order and createFromParcel reads them back in that same order, so adding a field
 * means changing both.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A listing identified by listing_id; equals and hashCode use only that id.
 */
class ListingObject(
    @SerializedName("listing_id") var listing_id: String,
    @SerializedName("title") var title: String?,
    @SerializedName("id_name") var id_name: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ListingObject> = object : Parcelable.Creator<ListingObject> {

            override fun createFromParcel(parcel: Parcel): ListingObject {
                // listing_id is non-null, so the !! throws if its string reads back as null; title
                // and id_name may stay null.
                return ListingObject(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ListingObject?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Two listings are equal when their listing ids match.
    override fun equals(other: Any?): Boolean {
        return (other as? ListingObject)?.listing_id == listing_id
    }

    /**
     * Hashing the same id that equals compares keeps equal listings in the same hash bucket.
     */
    override fun hashCode(): Int = listing_id.hashCode()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.listing_id)
        parcel.writeString(this.title)
        parcel.writeString(this.id_name)
    }
}
