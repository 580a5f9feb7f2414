/*
 * Subscription state with total, used and remaining counts, a Float remaining_pct, and a nullable
 * price, expiry and start date.
 */
package com.brarito.vip.api

data class SubscriptionInfo(
    val active: Boolean,
    val package_id: Int,
    val title: String,
    val price: String?,
    val total: Int,
    val used: Int,
    val remaining: Int,
    val remaining_pct: Float,
    val expires_at: String?,
    val started_at: String?,
)
