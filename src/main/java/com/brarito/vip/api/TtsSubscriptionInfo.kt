/*
 * Holds a subscription's quota counts (total, used, remaining), the remaining share, and a
 * nullable price and expiry.
 */
package com.brarito.vip.api

data class TtsSubscriptionInfo(
    val active: Boolean,
    val package_id: Int,
    val title: String,
    val price: String?,
    val total: Int,
    val used: Int,
    val remaining: Int,
    val remaining_pct: Float,
    val expires_at: String?
)
