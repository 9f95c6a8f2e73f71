/*
 * Describes a genre with an optional id and title, read from JSON by Gson and passed as a
 * Parcelable. Unlike the cast entity, it keeps the data class's generated equals and hashCode, so
 * both genreId and title count toward equality.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VodGenreEntity(
    @SerializedName("genre_id") val genreId: String?,
    @SerializedName("title") val title: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VodGenreEntity> = object : Parcelable.Creator<VodGenreEntity> {

            override fun createFromParcel(parcel: Parcel): VodGenreEntity {
                // Both fields are nullable, so each string is read without a null check, in the
                // same order writeToParcel writes them.
                return VodGenreEntity(
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<VodGenreEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.genreId)
        parcel.writeString(this.title)
    }
}
