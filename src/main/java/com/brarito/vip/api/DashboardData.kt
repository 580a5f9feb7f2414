/*
 * Bundles user, subscription, packages, stats and app config; only referral may be null.
 */
package com.brarito.vip.api

data class DashboardData(
    val user: UserInfo,
    val referral: ReferralInfo?,
    val subscription: SubscriptionInfo,
    val packages: List<PackageInfo>,
    val stats: TaskStats,
    val app_config: AppConfig
)
