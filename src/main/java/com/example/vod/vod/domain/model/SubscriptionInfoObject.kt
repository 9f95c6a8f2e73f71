/*
 * Holds a user's paid and network subscription state as Gson reads it from JSON; every field is
 * nullable, so a key missing from the response is left null.
 */
package com.example.vod.vod.domain.model

import com.google.gson.annotations.SerializedName

class SubscriptionInfoObject(
    @SerializedName("has_paid_subscription") var hasPaidSubscription: Boolean?,
    @SerializedName("paid_remaining_time") var paidRemainingTime: Int?,
    @SerializedName("paid_expiration_time") var paidExpirationTime: Long?,
    @SerializedName("has_network_subscription") var hasNetworkSubscription: Boolean?,
    @SerializedName("network_subscription_type") var networkSubscriptionType: String?,
    @SerializedName("buy_subscription_url") var buySubscriptionUrl: LinkObject?
)
