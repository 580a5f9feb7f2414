/*
 * Describes one notification; news_style defaults to "info" only when omitted, yet accepts null.
 */
package com.brarito.vip.api

data class NotificationItem(
    val id: Int,
    val news_title: String,
    val news_content: String,
    val news_type: String,
    val news_style: String? = "info",
    val created_at: Long
)
