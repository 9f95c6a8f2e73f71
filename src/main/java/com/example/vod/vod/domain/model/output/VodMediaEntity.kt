/*
 * Holds one video-on-demand media item, read by Gson from JSON using the SerializedName keys and
 * passed between Android components either as Serializable or through a hand-written Parcelable.
 * writeToParcel and Creator.createFromParcel must stay in lockstep: they visit the fields in the
 * same order, and each nullable non-string field is preceded by a 0/1 presence int. The nested
 * season, genre, cast and play-status entities are written inline by their own writeToParcel and
 * read back by their own CREATOR. Computed getters derive a cover URL, a publish countdown and an
 * episode display name. Equality and hashing use mediaId alone.
 */
package com.example.vod.vod.domain.model.output

import android.os.Parcel
import android.os.Parcelable
import com.example.vod.vod.domain.model.VodGenreEntity
import com.example.vod.vod.domain.model.VodPlayStatusEntity
import com.example.vod.vod.domain.model.VodRoleCastsEntity
import com.example.vod.vod.domain.model.VodSeasonEntity
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * mediaId is the only property the constructor requires to be non-null, and both parcel directions
 * assume it. startTime is treated by remainingTime as a System.currentTimeMillis() timestamp; at 0
 * it disables the countdown adjustment.
 */
data class VodMediaEntity(

    @SerializedName("media_id")
    val mediaId: String,

    @SerializedName("media_type")
    val mediaType: MediaType? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("short_description")
    val shortDescription: String? = null,

    @SerializedName("year")
    val year: String? = null,

    @SerializedName("is_hd")
    val isHd: Boolean? = null,

    @SerializedName("latin_name")
    val latinName: String? = null,

    @SerializedName("imdb")
    val imdb: String? = null,

    @SerializedName("has_trailer")
    val hasTrailer: Boolean? = null,

    @SerializedName("cover_url")
    val coverUrl: String? = null,

    @SerializedName("poster_url")
    val posterUrl: String? = null,

    @SerializedName("age_limit")
    val ageLimit: String? = null,

    @SerializedName("media_duration")
    val mediaDuration: Long? = null,

    @SerializedName("seasons")
    val seasons: List<VodSeasonEntity>? = null,

    @SerializedName("like_status")
    var likeStatus: LikeStatus? = null,

    @SerializedName("remaining_time_to_publish")
    var remainingTimeToPublish: Long? = 0,

    @SerializedName("publish_in_future")
    var publishInFuture: Boolean? = false,

    @SerializedName("full_description")
    val fullDescription: String? = null,

    @SerializedName("share_text")
    val shareText: String? = null,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("like_percent")
    val likePercent: String? = null,

    @SerializedName("genres")
    var genres: List<VodGenreEntity>? = null,

    @SerializedName("casts_data")
    var castsData: List<VodRoleCastsEntity>? = null,

    @SerializedName("play_status")
    val playStatus: VodPlayStatusEntity? = null,

    @SerializedName("season_id")
    val seasonId: String? = null,

    @SerializedName("series_id")
    val seriesId: String? = null,

    @SerializedName("publish_date_info")
    val publishDateInfo: String? = null,

    @SerializedName("in_wish_list")
    var inWishList: Boolean = false,

    @SerializedName("track_id")
    val trackId: String?,

    @SerializedName("is_dubbing")
    var isDubbing: Boolean? = false,

    @SerializedName("has_subtitle")
    var hasSubtitle: Boolean? = false,

    @SerializedName("logo_url")
    var logoUrl: String? = null,

    @SerializedName("is_following")
    var isFollowing: Boolean = false,

    var seasonName: String? = null,

    var startTime: Long = 0L
) : Serializable, Parcelable {

    // CREATOR must be a static field named exactly this for Android to unparcel the class, and
    // @JvmField exposes it as one rather than as a companion getter.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VodMediaEntity> = Creator()
    }

    class Creator : Parcelable.Creator<VodMediaEntity> {
        override fun createFromParcel(parcel: Parcel): VodMediaEntity {
            // Each argument consumes the parcel in the order writeToParcel produced it. For
            // example, isHd = true was written as 1 then 1, and reads back as presence 1 then
            // value 1, giving true. A null isHd was written as a single 0, so the value read is
            // skipped. Enums are stored by Kotlin constant name, such as "MOVIE", not by their
            // JSON name "Movie", so renaming a constant breaks valueOf on parcels that already
            // exist. Lists read a presence flag, then a size, then that many elements.
            return VodMediaEntity(
                mediaId = parcel.readString()!!,
                mediaType = if (parcel.readInt() == 0) null else MediaType.valueOf(parcel.readString()!!),
                title = parcel.readString(),
                shortDescription = parcel.readString(),
                year = parcel.readString(),
                isHd = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                latinName = parcel.readString(),
                imdb = parcel.readString(),
                hasTrailer = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                coverUrl = parcel.readString(),
                posterUrl = parcel.readString(),
                ageLimit = parcel.readString(),
                mediaDuration = if (parcel.readInt() == 0) null else parcel.readLong(),
                seasons = if (parcel.readInt() == 0) null else List(parcel.readInt()) { VodSeasonEntity.CREATOR.createFromParcel(parcel) },
                likeStatus = if (parcel.readInt() == 0) null else LikeStatus.valueOf(parcel.readString()!!),
                remainingTimeToPublish = if (parcel.readInt() == 0) null else parcel.readLong(),
                publishInFuture = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                fullDescription = parcel.readString(),
                shareText = parcel.readString(),
                country = parcel.readString(),
                likePercent = parcel.readString(),
                genres = if (parcel.readInt() == 0) null else List(parcel.readInt()) { VodGenreEntity.CREATOR.createFromParcel(parcel) },
                castsData = if (parcel.readInt() == 0) null else List(parcel.readInt()) { VodRoleCastsEntity.CREATOR.createFromParcel(parcel) },
                playStatus = if (parcel.readInt() == 0) null else VodPlayStatusEntity.CREATOR.createFromParcel(parcel),
                seasonId = parcel.readString(),
                seriesId = parcel.readString(),
                publishDateInfo = parcel.readString(),
                inWishList = parcel.readInt() != 0,
                trackId = parcel.readString(),
                isDubbing = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                hasSubtitle = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                logoUrl = parcel.readString(),
                isFollowing = parcel.readInt() != 0,
                seasonName = parcel.readString(),
                startTime = parcel.readLong()
            )
        }

        /**
         * Allocates a null-filled array of the requested size for the framework's array
         * unparceling.
         */
        override fun newArray(size: Int): Array<VodMediaEntity?> {
            return arrayOfNulls(size)
        }
    }

    // The SerializedName values map JSON strings such as "Movie" to constants. Gson's enum adapter
    // yields null for a string not listed here, which leaves mediaType null.
    enum class MediaType {
        @SerializedName("Movie")
        MOVIE,

        @SerializedName("Series")
        SERIES,

        @SerializedName("Episode")
        EPISODE,

        @SerializedName("Channel")
        Channel
    }

    // "None" becomes NONE, an explicit state distinct from a null likeStatus, which means the
    // field was absent.
    enum class LikeStatus {
        @SerializedName("Liked")
        Liked,

        @SerializedName("Disliked")
        Disliked,

        @SerializedName("None")
        NONE
    }

    // Zero signals that the parcel carries no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Any field added, removed or reordered here must change identically in createFromParcel, or
    // every later field is read from the wrong offset.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.mediaId)
        // The presence flag comes first, and the value follows only when it is 1. Strings skip
        // this flag because writeString/readString already carry null.
        dest.writeInt(if (this.mediaType == null) 0 else 1)
        this.mediaType?.let { dest.writeString(it.name) }
        dest.writeString(this.title)
        dest.writeString(this.shortDescription)
        dest.writeString(this.year)
        dest.writeInt(if (this.isHd == null) 0 else 1)
        this.isHd?.let { dest.writeInt(if (it) 1 else 0) }
        dest.writeString(this.latinName)
        dest.writeString(this.imdb)
        dest.writeInt(if (this.hasTrailer == null) 0 else 1)
        this.hasTrailer?.let { dest.writeInt(if (it) 1 else 0) }
        dest.writeString(this.coverUrl)
        dest.writeString(this.posterUrl)
        dest.writeString(this.ageLimit)
        dest.writeInt(if (this.mediaDuration == null) 0 else 1)
        this.mediaDuration?.let { dest.writeLong(it) }
        // A list is encoded as flag, size, then elements. Two seasons become 1, 2, season0 bytes,
        // season1 bytes. A null list is just 0.
        dest.writeInt(if (this.seasons == null) 0 else 1)
        this.seasons?.let {
            dest.writeInt(it.size)
            it.forEach { season -> season.writeToParcel(dest, flags) }
        }
        dest.writeInt(if (this.likeStatus == null) 0 else 1)
        this.likeStatus?.let { dest.writeString(it.name) }
        dest.writeInt(if (this.remainingTimeToPublish == null) 0 else 1)
        this.remainingTimeToPublish?.let { dest.writeLong(it) }
        dest.writeInt(if (this.publishInFuture == null) 0 else 1)
        this.publishInFuture?.let { dest.writeInt(if (it) 1 else 0) }
        dest.writeString(this.fullDescription)
        dest.writeString(this.shareText)
        dest.writeString(this.country)
        dest.writeString(this.likePercent)
        dest.writeInt(if (this.genres == null) 0 else 1)
        this.genres?.let {
            dest.writeInt(it.size)
            it.forEach { genre -> genre.writeToParcel(dest, flags) }
        }
        dest.writeInt(if (this.castsData == null) 0 else 1)
        this.castsData?.let {
            dest.writeInt(it.size)
            it.forEach { cast -> cast.writeToParcel(dest, flags) }
        }
        dest.writeInt(if (this.playStatus == null) 0 else 1)
        // The nested entity writes its own fields in place, so its CREATOR must consume exactly
        // what it writes here.
        this.playStatus?.writeToParcel(dest, flags)
        dest.writeString(this.seasonId)
        dest.writeString(this.seriesId)
        dest.writeString(this.publishDateInfo)
        // Non-null Booleans such as inWishList and isFollowing are written as a single 0/1 int
        // with no presence flag. startTime is likewise written as a bare long at the end.
        dest.writeInt(if (this.inWishList) 1 else 0)
        dest.writeString(this.trackId)
        dest.writeInt(if (this.isDubbing == null) 0 else 1)
        this.isDubbing?.let { dest.writeInt(if (it) 1 else 0) }
        dest.writeInt(if (this.hasSubtitle == null) 0 else 1)
        this.hasSubtitle?.let { dest.writeInt(if (it) 1 else 0) }
        dest.writeString(this.logoUrl)
        dest.writeInt(if (this.isFollowing) 1 else 0)
        dest.writeString(this.seasonName)
        dest.writeLong(this.startTime)
    }

    // coverUrl is used unless it is null or empty, in which case posterUrl is used, then "". For
    // example, coverUrl "" with posterUrl null gives "".
    val coverString: String
        get() {
            var url = coverUrl
            if (url.isNullOrEmpty()) {
                url = posterUrl ?: ""
            }
            return url
        }

    // remainingTimeToPublish is read as seconds, and elapsed milliseconds since startTime are
    // subtracted after integer division by 1000. For example, 120 with a startTime 30,500 ms ago
    // gives 120 - 30 = 90. A null value returns 0, startTime ≤ 0 returns the stored value
    // unchanged, and the result is not clamped at zero.
    val remainingTime: Long
        get() {
            val ttp = remainingTimeToPublish ?: return 0
            var timeSec = ttp
            if (startTime > 0) {
                val offset = System.currentTimeMillis() - startTime
                timeSec -= offset / 1000
            }
            return timeSec
        }

    // Only for EPISODE items does the first season whose seasonId equals this item's seasonId, if
    // its seasonName is non-null, get prefixed to the title. For example, seasonName "Season 2"
    // and title "Pilot" give "Season 2 - Pilot". In every other case title is returned as is.
    val name: String?
        get() {
            var str = title
            if (mediaType == MediaType.EPISODE &&
                seasons != null &&
                seasons.any { it.seasonId == seasonId } &&
                (seasons.first { it.seasonId == seasonId }.seasonName != null)
            ) {
                str = seasons.first { it.seasonId == seasonId }.seasonName + " - " + str
            }
            return str
        }

    // Equality depends on mediaId alone, so two entities with the same id but different like,
    // wish-list or play state compare equal, and hashCode follows it.
    override fun equals(other: Any?): Boolean {
        // A null or non-VodMediaEntity argument makes the safe cast yield null, and the elvis
        // operator turns that into false.
        return (other as? VodMediaEntity)?.mediaId?.let { it == mediaId } ?: false
    }

    override fun hashCode(): Int = mediaId.hashCode()
}
