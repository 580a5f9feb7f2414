/*
 * Holds a token and its expiry string, the user and an optional subscription.
 */
package com.brarito.vip.api

data class LoginData(
    val token: String,
    val expires_at: String,
    val user: UserInfo,
    val subscription: SubscriptionInfo?
)
