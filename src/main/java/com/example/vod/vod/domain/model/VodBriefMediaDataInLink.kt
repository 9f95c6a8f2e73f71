/*
 * Mutable holder for a media reference: an id, a VodMediaEntity, a share string, a data_type tag,
 * a details flag and a play-info type, all defaulting to null or false. It implements Parcelable,
 * yet the parcel holds only one int, so an instance read back from a Parcel has every field at its
 * default.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.example.vod.vod.domain.model.input.GetPlayInfoInput
import com.example.vod.vod.domain.model.output.VodMediaEntity

class VodBriefMediaDataInLink : Parcelable {
    var media_id: String? = null
    var media:VodMediaEntity? = null

    var share_string: String? = null


    enum class VodBriefMediaDataTypeEnum {
        Media,
        ID,
        ShareString,
    }


    var data_type: VodBriefMediaDataTypeEnum? = null
    var disable_details: Boolean = false
    var type: GetPlayInfoInput.TypeEnum? = null


    override fun describeContents(): Int {
        return 0
    }

    // Only a marker value is parcelled; the fields are not carried over.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VodBriefMediaDataInLink> =
            object : Parcelable.Creator<VodBriefMediaDataInLink> {

                override fun createFromParcel(parcel: Parcel): VodBriefMediaDataInLink {
                    // The single int written by writeToParcel is read and discarded to keep the
                    // parcel position in step with whatever is read after this object.
                    parcel.readInt()
                    return VodBriefMediaDataInLink()
                }

                override fun newArray(size: Int): Array<VodBriefMediaDataInLink?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
