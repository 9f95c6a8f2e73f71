/*
 * Carries the player's quality rule across Android components as a Parcel, writing quality_type
 * then default_quality and reading them back in that order.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * How the player picks the quality: Auto, or Fixed at default_quality (e.g. "720p").
 */
class VodQualityObject(
    @SerializedName("quality_type") val quality_type: QualityTypeEnum? = null,
    @SerializedName("default_quality") val default_quality: String? = null
) : Parcelable {
    enum class QualityTypeEnum { Auto, Fixed }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum goes as its name and returns through valueOf; a null type writes a null string
        // and reads back as null.
        parcel.writeString(quality_type?.name)
        parcel.writeString(default_quality)
    }

    companion object CREATOR : Parcelable.Creator<VodQualityObject> {
        override fun createFromParcel(parcel: Parcel) =
            VodQualityObject(parcel.readString()?.let { QualityTypeEnum.valueOf(it) }, parcel.readString())

        override fun newArray(size: Int): Array<VodQualityObject?> = arrayOfNulls(size)
    }
}
