/*
 * Holds the playback details Gson maps from the play info response and lets them cross Android
 * component boundaries as a Parcelable. writeToParcel and the Parcel constructor share one
 * positional layout. Each nullable object or Int is preceded by an Int flag, 1 when present and 0
 * when null. Each list gets a flag, then its size, then its elements, while Strings and bufferTime
 * are written bare. Nested types embed their own parcel layouts inline through their writeToParcel
 * and CREATOR. A field added or moved must change both methods at the same position, or every
 * later read goes out of step.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.example.vod.vod.domain.model.ChannelMedia
import com.example.vod.vod.domain.model.LinkObject
import com.example.vod.vod.domain.model.VodPlayCommercialObject
import com.example.vod.vod.domain.model.VodPlayMessageObject
import com.example.vod.vod.domain.model.VodPlaySkipObject
import com.example.vod.vod.domain.model.VodPlayWaterMarkObject
import com.google.gson.annotations.SerializedName

/**
 * result from play info api
 */
class GetPlayInfoOutput constructor(
    @SerializedName("media")
    val media: VodMediaEntity? = null,

    @SerializedName("has_access")
    val hasAccess: Boolean? = false,

    @SerializedName("not_access_message_link")
    val accessMessageLink: LinkObject? = null,

    @SerializedName("not_access_message_url")
    val accessMessageUrl: String? = null,

    @SerializedName("not_access_message_text")
    val accessMessageText: String? = null,

    @SerializedName("start_play_time")
    val start_play_time: Int? = 0,

    @SerializedName("play_messages")
    val play_messages: ArrayList<VodPlayMessageObject>? = null,

    @SerializedName("play_skips")
    var play_skips: ArrayList<VodPlaySkipObject>? = null,

    @SerializedName("play_commercial_ads")
    val play_commercial_ads: ArrayList<VodPlayCommercialObject>? = null,

    @SerializedName("play_watermark")
    val play_watermark: VodPlayWaterMarkObject? = null,

    @SerializedName("play_data")
    val play_data: PlayDataObject? = null,

    @SerializedName("subtitles")
    val subtitles: ArrayList<VodSubtitleDataObject>? = null,

    @SerializedName("session_id")
    val session_id: String? = null,

    @SerializedName("play_suggestion")
    val play_suggestion: PlaySuggestionObject? = null,

    @SerializedName("buffer_time")
    var bufferTime: Int = 0,

    @SerializedName("channel_medias")
    var channelMedias: ArrayList<ChannelMedia>? = null

) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; each takeIf consumes the
     * presence flag and yields null on 0 without reading anything more for that field. For
     * hasAccess, a written true becomes flag 1 then 1 and reads back as true, while a null becomes
     * flag 0 and comes back null, not the false default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt().takeIf { it != 0 }?.let { VodMediaEntity.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() != 0 },
        parcel.readInt().takeIf { it != 0 }
            ?.let { LinkObject.CREATOR.createFromParcel(parcel) },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            // For a list the second readInt is the element count: flag 1 and size 2 read two
            // VodPlayMessageObject entries, size 0 gives an empty list, and flag 0 gives null
            // instead of an empty list.
            ArrayList<VodPlayMessageObject>(it).apply {
                repeat(it) {
                    add(VodPlayMessageObject.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            ArrayList<VodPlaySkipObject>(it).apply {
                repeat(it) {
                    add(VodPlaySkipObject.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            ArrayList<VodPlayCommercialObject>(it).apply {
                repeat(it) {
                    add(VodPlayCommercialObject.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt().takeIf { it != 0 }
            ?.let { VodPlayWaterMarkObject.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }
            ?.let { PlayDataObject.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            ArrayList<VodSubtitleDataObject>(it).apply {
                repeat(it) {
                    add(VodSubtitleDataObject.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }
            ?.let { PlaySuggestionObject.CREATOR.createFromParcel(parcel) },
        parcel.readInt(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            ArrayList<ChannelMedia>(it).apply {
                repeat(it) {
                    add(ChannelMedia.CREATOR.createFromParcel(parcel))
                }
            }
        }
    )

    /**
     * Writes the layout the Parcel constructor reads, field by field in the same order, so the two
     * methods must be edited together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        media?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags) } ?: parcel.writeInt(0)
        // The nullable Boolean is written as a flag and then 1 or 0, so null, false and true stay
        // distinct after a round trip.
        hasAccess?.let { parcel.writeInt(1); parcel.writeInt(if (it) 1 else 0) } ?: parcel.writeInt(
            0)
        accessMessageLink?.let { parcel.writeInt(1);it.writeToParcel(parcel, flags) }
            ?: parcel.writeInt(0)
        // writeString records null on its own, so these Strings need no presence flag, and the
        // reader uses plain readString for them.
        parcel.writeString(accessMessageUrl)
        parcel.writeString(accessMessageText)

        start_play_time?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)

        // Lists write flag 1, the size, then each element through its own writeToParcel; the
        // reader depends on that size to know how many elements follow before the next field.
        play_messages?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)

        play_skips?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)

        play_commercial_ads?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)

        play_watermark?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags) }
            ?: parcel.writeInt(0)

        play_data?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags) } ?: parcel.writeInt(0)

        subtitles?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)

        parcel.writeString(session_id)

        play_suggestion?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags) }
            ?: parcel.writeInt(0)

        // bufferTime is non-null, so it is written with no flag and read back with a single plain
        // readInt.
        parcel.writeInt(bufferTime)
        channelMedias?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach {
                it.writeToParcel(parcel, flags)
            }
        } ?: parcel.writeInt(0)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when
         * rebuilding the object from a Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetPlayInfoOutput> {
            override fun createFromParcel(parcel: Parcel) = GetPlayInfoOutput(parcel)
            // Lets Android allocate typed arrays when reading arrays of this Parcelable.
            override fun newArray(size: Int) = arrayOfNulls<GetPlayInfoOutput>(size)
        }
    }
}
