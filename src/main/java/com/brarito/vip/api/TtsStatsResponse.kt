/*
 * Character totals, used and remaining counts, input limit and nested TtsSubscriptionInfo, none
 * nullable.
 */
package com.brarito.vip.api

data class TtsStatsResponse(
    val total: Int,
    val used: Int,
    val remaining: Int,
    val input_limit: Int,
    val subscription: TtsSubscriptionInfo
)
