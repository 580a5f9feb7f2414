/*
 * Wraps a success flag with a message and notification list, either possibly null.
 */
package com.brarito.vip.api

data class NotificationResponse(
    val success: Boolean,
    val message: String?,
    val data: List<NotificationItem>?
)
