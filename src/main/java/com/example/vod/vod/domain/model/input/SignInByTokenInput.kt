package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Polls a sign-in token; the auth comes back encrypted to public_key.
 */
class SignInByTokenInput(
    @SerializedName("token") val token: String,
    @SerializedName("public_key") val publicKey: String
)
