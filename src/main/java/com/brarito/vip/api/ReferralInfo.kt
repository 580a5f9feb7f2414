/*
 * Holds a referral link with referral counts and a discount percent; base_discount defaults to
 * null.
 */
package com.brarito.vip.api

data class ReferralInfo(
    val link: String,
    val total_referrals: Int,
    val paid_referrals: Int,
    val discount_pct: Int,
    val base_discount: Int? = null,
)
