/*
 * Wraps the referred users with a required base_discount, unlike the nullable one in ReferralInfo.
 */
package com.brarito.vip.api

data class ReferralsResponse(
    val referrals: List<ReferralUserItem>,
    val base_discount: Int,
)
