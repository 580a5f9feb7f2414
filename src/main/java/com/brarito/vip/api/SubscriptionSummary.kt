/*
 * Short form of a subscription: its title, remaining count and a nullable expiry date.
 */
package com.brarito.vip.api

data class SubscriptionSummary(
    val title: String,
    val remaining: Int,
    val expires_at: String?,
)
