package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

/**
 * Answer to polling a sign-in token; with OK, auth is encrypted to the public key sent.
 */
class SignInByTokenOutput(
    @SerializedName("status") var status: Status? = null,
    @SerializedName("auth") var auth: String? = null
) {
    /**
     * An unknown status from the server reads as null; auth is read only with OK.
     */
    enum class Status { OK, RegenerateToken, NotYetActivated }
}
