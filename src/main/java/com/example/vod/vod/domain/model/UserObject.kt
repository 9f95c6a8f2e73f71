package com.example.vod.vod.domain.model

import com.google.gson.annotations.SerializedName

/** The signed-in user as the server sends it; absent keys stay null. */
class UserObject(
    @SerializedName("name") var nameString: String? = null,
    @SerializedName("phone") var phoneString: String? = null,
    @SerializedName("avatar_url") var avatarUrl: String? = null
)
