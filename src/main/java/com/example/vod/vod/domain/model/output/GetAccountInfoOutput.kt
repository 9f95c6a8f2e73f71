/*
 * Gson-mapped account response holding a user object and a subscription object, each declared
 * nullable.
 */
package com.example.vod.vod.domain.model.output

import com.example.vod.vod.domain.model.SubscriptionInfoObject
import com.example.vod.vod.domain.model.UserObject
import com.google.gson.annotations.SerializedName

class GetAccountInfoOutput (
    @SerializedName("user_info")
    var userInfo: UserObject?,
    @SerializedName("subscription_info")
    var subscriptionInfo: SubscriptionInfoObject?
)
