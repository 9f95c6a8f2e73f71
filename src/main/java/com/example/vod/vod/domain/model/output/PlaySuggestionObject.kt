/*
 * Holds the suggestion toggle and the show_suggestion_time value, parcelled as two bare Ints with
 * no presence flags.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PlaySuggestionObject constructor(

    @SerializedName("is_enabled")
    val is_enabled: Boolean = false,

    @SerializedName("show_suggestion_time")
    val nextMediaPosition: Int = 0,

    ) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (is_enabled) 1 else 0)
        parcel.writeInt(nextMediaPosition)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field Android needs, and
     * lets GetPlayInfoOutput call PlaySuggestionObject.CREATOR directly.
     */
    companion object CREATOR : Parcelable.Creator<PlaySuggestionObject> {
        override fun createFromParcel(parcel: Parcel): PlaySuggestionObject {
            // Arguments are evaluated left to right, so the enabled flag is read before the
            // position, matching writeToParcel.
            return PlaySuggestionObject(parcel.readInt() != 0, parcel.readInt())
        }

        override fun newArray(size: Int): Array<PlaySuggestionObject?> {
            return arrayOfNulls(size)
        }
    }

}
