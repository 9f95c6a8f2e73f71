/*
 * Describes a server-sent list and its display size, read from JSON by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. The size getters turn
 * the optional width and height into the numbers the UI uses, and isBanner overrides both.
 * writeToParcel and CREATOR.createFromParcel must handle fields in the same order. The nullable
 * type, width and height are each preceded by an int flag, 0 for null and 1 for present.
 */
package com.example.vod.vod.domain.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A list as sent by the server; equality and hashCode use only list_id.
 */
class ListObject(
    @SerializedName("list_id") var list_id: String,
    @SerializedName("title") var title: String? = null,
    @SerializedName("type") var type: ListObjectType? = null,
    @SerializedName("width") var width: Float? = null,
    @SerializedName("height") var height: Float? = null,
    @SerializedName("id_name") var id_name: String? = null,
    @SerializedName("show_type") var showType: ShowTypeEnum = ShowTypeEnum.List,
    @SerializedName("is_channel") var isChannel: Boolean = false

    ) : Parcelable {
    // Banners have a fixed size; other lists fall back to the default when the width is missing or zero.
    fun getListObjectWidth(): Float {
        // Example: a list whose list_id is "banner" gets 0.71 even if the server sent a width of
        // 3.0.
        if (this.isBanner()) {
            return 0.71f
        }
        // A null width passes this test and is caught by the null check below. Width 0 gives 1.2,
        // null gives 1.2, 2.5 gives 2.5, and a negative value is returned unchanged.
        if (this.width != 0.0f) {
            val width = this.width
            if (width != null) {
                return width
            }
        }
        return 1.2f

    }

    // Banners have a fixed size; other lists fall back to the default when the height is missing or zero.
    fun getListObjectHeight(): Float {
        if (this.isBanner()) {
            return 0.4f
        }
        // Same rule as the width: a height of 0 or null yields 1.8, and any other value is
        // returned as it is.
        if (this.height != 0.0f) {
            val height = this.height
            if (height != null) {
                return height
            }
        }
        return 1.8f

    }

    /**
     * Gson matches the JSON "type" string to these constants, while the Parcel carries the
     * constant's name, which valueOf reads back.
     */
    enum class ListObjectType {
        @SerializedName("Media")
        Media,
        @SerializedName("LinkItem")
        LinkItem,
        @SerializedName("Cast")
        Cast
    }

    enum class ShowTypeEnum {
        @SerializedName("Grid")
        Grid,
        @SerializedName("List")
        List
    }

    companion object {
        const val BANNER_LIST_ID = "banner"
        @JvmField
        val CREATOR: Parcelable.Creator<ListObject> = object : Parcelable.Creator<ListObject> {

            override fun createFromParcel(parcel: Parcel): ListObject {
                // Reads in writeToParcel's exact order, and a 0 flag means nothing else was
                // written for that field. The !! on list_id throws if the id reads back as null,
                // and valueOf throws on a name that matches no constant.
                return ListObject(
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else ListObjectType.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                    parcel.readString(),
                    ShowTypeEnum.valueOf(parcel.readString()!!),
                    parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<ListObject?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Two lists are equal when their list ids match, and hash alike.
    override fun equals(other: Any?): Boolean {
        // Because only the id counts, two lists with the same list_id but different titles
        // collapse into one entry when used in a HashSet or as map keys.
        return (other as? ListObject)?.list_id == list_id
    }

    override fun hashCode(): Int = list_id.hashCode()

    fun isBanner(): Boolean {
        return this.list_id == BANNER_LIST_ID
    }

    fun isGridItems(): Boolean {
        return this.showType == ShowTypeEnum.Grid
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.list_id)
        parcel.writeString(this.title)
        if (this.type == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(this.type!!.name)
        }
        if (this.width == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(this.width!!)
        }
        if (this.height == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(this.height!!)
        }
        parcel.writeString(this.id_name)
        parcel.writeString(this.showType.name)
        // isChannel is stored as 1 or 0, and createFromParcel turns any non-zero int back into
        // true.
        parcel.writeInt(
            if (this.isChannel) {
                1
            } else {
                0
            }
        )
    }
}
