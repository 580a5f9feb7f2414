/*
 * Describes one referred user; balance and expiry are text, while whatsapp and status may be null.
 */
package com.brarito.vip.api

data class ReferralUserItem(
    val id: Int,
    val username: String,
    val whatsapp: String?,
    val balance: String,
    val package_title: String,
    val expires_at: String,
    val status: String?,
)
