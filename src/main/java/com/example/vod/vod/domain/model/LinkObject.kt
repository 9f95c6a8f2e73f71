/*
 * Holds a server link plus the payload its type needs, and can nest two further links,
 * if_supported_link and not_supported_link. It moves across Android components as a Parcel.
 * writeToParcel and createFromParcel walk the seven fields in one fixed order. Each nested
 * LinkObject goes through the same pair recursively, so a chain of links is written depth-first.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A server link (deep-link action). An unknown type from the server reads as null, which the
 * click handler treats as unsupported.
 */
class LinkObject : Parcelable {
    @SerializedName("type") var type: TypeEnum? = null
    @SerializedName("link_url") var link_url: String? = null
    @SerializedName("if_supported_link") var if_supported_link: LinkObject? = null
    @SerializedName("not_supported_link") var not_supported_link: LinkObject? = null
    @SerializedName("vod_play_media_data") var vod_play_media_data: VodBriefMediaDataInLink? = null
    @SerializedName("vod_list_data") var vod_list_data: ListObject? = null
    @SerializedName("vod_main_media_data") var vod_main_media_data: VodBriefMediaDataInLink? = null

    enum class TypeEnum { url, vod_play_media, vod_list, vod_main_media, vod_wishlist, none }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum travels as its name; a null type writes a null string, which reads back as a
        // null type.
        parcel.writeString(type?.name)
        parcel.writeString(link_url)
        parcel.writeParcelable(if_supported_link, flags)
        parcel.writeParcelable(not_supported_link, flags)
        parcel.writeParcelable(vod_play_media_data, flags)
        parcel.writeParcelable(vod_list_data, flags)
        parcel.writeParcelable(vod_main_media_data, flags)
    }

    companion object CREATOR : Parcelable.Creator<LinkObject> {
        override fun createFromParcel(parcel: Parcel): LinkObject = LinkObject().apply {
            // One class loader serves every nested Parcelable, including the nested LinkObjects.
            val loader = LinkObject::class.java.classLoader
            // valueOf only sees names that writeToParcel wrote, so the type round-trips; a null
            // string skips the lookup.
            type = parcel.readString()?.let { TypeEnum.valueOf(it) }
            link_url = parcel.readString()
            if_supported_link = parcel.readParcelable(loader)
            not_supported_link = parcel.readParcelable(loader)
            vod_play_media_data = parcel.readParcelable(loader)
            vod_list_data = parcel.readParcelable(loader)
            vod_main_media_data = parcel.readParcelable(loader)
        }

        override fun newArray(size: Int): Array<LinkObject?> = arrayOfNulls(size)
    }
}
