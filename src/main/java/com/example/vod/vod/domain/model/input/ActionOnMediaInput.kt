package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Like, dislike, wish-list or follow action on a media.
 */
class ActionOnMediaInput(
    @SerializedName("media_id") val mediaId: String?,
    @SerializedName("action") val action: Action?,
    @SerializedName("track_id") val trackId: String?
) {
    /**
     * Sent as the constant's name, so renaming a constant changes the action the server receives.
     */
    enum class Action { AddWishList, RemoveWishList, Liked, Disliked, UndoLikeOrDislike, Follow, UnFollow }
}
