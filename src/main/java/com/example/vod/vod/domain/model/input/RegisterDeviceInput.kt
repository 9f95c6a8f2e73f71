package com.example.vod.vod.domain.model.input

import com.google.gson.annotations.SerializedName

/**
 * Device data sent to register this device. Java fills the fields one by one.
 */
class RegisterDeviceInput {
    @JvmField @SerializedName("app_version") var app_version: String? = null
    @JvmField @SerializedName("device_model") var device_model: String? = null
    @JvmField @SerializedName("lang_code") var lang_code: String? = null
    @JvmField @SerializedName("system_version") var system_version: String? = null
    @JvmField @SerializedName("device_hash") var device_hash: String? = null
}
