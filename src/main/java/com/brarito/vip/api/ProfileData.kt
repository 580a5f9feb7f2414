/*
 * Pairs profile details with a subscription summary that may be null.
 */
package com.brarito.vip.api

data class ProfileData(
    val profile: ProfileInfo,
    val subscription: SubscriptionSummary?
)
