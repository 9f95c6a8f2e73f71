package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

/**
 * Answer to signIn; with OK, auth is encrypted to the public key sent.
 */
class SignInOutput(
    @SerializedName("status") var status: Status? = null,
    @SerializedName("auth") var auth: String? = null
) {
    /**
     * An unknown status from the server reads as null, neither OK nor InvalidCode.
     */
    enum class Status { OK, InvalidCode }
}
