package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Asks for a login code for a phone; pass_key is the two-step password, null until asked.
 */
class SendCodeInput(
    @SerializedName("phone_number") val phone: String,
    @SerializedName("send_type") val sendType: SendType,
    @SerializedName("pass_key") val passKey: String?
) {
    /**
     * SMS is the only constant, so sendType is always SMS.
     */
    enum class SendType { SMS }
}
