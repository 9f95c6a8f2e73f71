package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Signs in with the code sent to a phone; the auth comes back encrypted to public_key.
 */
class SignInInput(
    @SerializedName("phone_number") val phone: String,
    @SerializedName("phone_code_hash") val phoneCodeHash: String,
    @SerializedName("phone_code") val phoneCode: String,
    @SerializedName("public_key") val publicKey: String
)
