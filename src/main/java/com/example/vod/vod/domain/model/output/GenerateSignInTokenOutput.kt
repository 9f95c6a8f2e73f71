/*
 * Gson-mapped response carrying a sign-in token and its sign-in link, both nullable.
 */
package com.example.vod.vod.domain.model.output

import com.google.gson.annotations.SerializedName

class GenerateSignInTokenOutput (
    @SerializedName("token")
    var token: String?,
    @SerializedName("sign_in_link")
    var signInLink: String?)
