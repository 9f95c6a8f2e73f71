package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

/**
 * Answer to sendCode: OK with the code's hash and length, or a request for the two-step pass key.
 */
class SendCodeOutput(
    @SerializedName("status") var status: Status? = null,
    @SerializedName("phone_code_hash") var phone_code_hash: String? = null,
    @SerializedName("code_digits_count") var code_digits_count: Int? = null,
    @SerializedName("hint_pass_key") var hint_pass_key: String? = null,
    @SerializedName("has_confirmed_recovery_email") var has_confirmed_recovery_email: Boolean = false,
    @SerializedName("no_recovery_alert") var no_recovery_alert: String? = null
) {
    /**
     * An unknown status string reads as null. code_digits_count is nullable, so a missing count
     * stays null rather than 0.
     */
    enum class Status { OK, SendPassKey, InvalidPassKey }
}
