/*
 * Carries the playback stream data nested inside the play info result. It is parcelled with the
 * same positional flag layout as GetPlayInfoOutput. Nullable objects and lists are preceded by an
 * Int flag, and lists also by their size. Strings and auto_play are written bare, while play_type
 * travels as its enum constant name. The Parcel constructor reads in exactly the write order, so
 * both methods must change together.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PlayDataObject constructor(
    @SerializedName("play_id")
    val play_id: String?,
    @SerializedName("quality_data")
    val quality_data: VodQualityObject?,
    @SerializedName("play_speeds")
    val play_speeds: ArrayList<VodSpeedObject>?,
    @SerializedName("auto_play")
    val auto_play: Boolean,
    @SerializedName("play_url")
    val play_url: String?,
    @SerializedName("audio_tracks")
    val audio_tracks: ArrayList<VodAudioDataObject>?,
    @SerializedName("thumbnails")
    val thumbnails: String?,
    @SerializedName("play_type")
    val play_type: PlayType?

) : Parcelable {

    /**
     * Reads in write order. auto_play is a bare Int where any nonzero value means true. play_type
     * is rebuilt with valueOf from the written name, which throws if that name matches no PlayType
     * constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }
            ?.let { VodQualityObject.CREATOR.createFromParcel(parcel) },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            ArrayList<VodSpeedObject>(it).apply {
                repeat(it) {
                    add(VodSpeedObject.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt() }?.let {
            ArrayList<VodAudioDataObject>(it).apply {
                repeat(it) {
                    add(VodAudioDataObject.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { PlayType.valueOf(parcel.readString()!!) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(play_id)
        quality_data?.let { parcel.writeInt(1); it.writeToParcel(parcel, flags) }
            ?: parcel.writeInt(0)
        play_speeds?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
        // Writes a non-null Boolean as a single Int without a presence flag.
        parcel.writeInt(if (auto_play) 1 else 0)
        parcel.writeString(play_url)
        audio_tracks?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { it.writeToParcel(parcel, flags) }
        } ?: parcel.writeInt(0)
        parcel.writeString(thumbnails)
        // Writes the constant's name rather than its ordinal, so reordering PlayType constants
        // does not change what is read back.
        play_type?.let { parcel.writeInt(1);parcel.writeString(it.name) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlayDataObject> {
            override fun createFromParcel(parcel: Parcel) = PlayDataObject(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PlayDataObject>(size)
        }
    }

}
