/*
 * Marks a notification shown as a toast as read for the current user, discarding any failure so
 * the caller continues.
 */
package com.brarito.vip

import androidx.compose.runtime.State
import com.brarito.vip.api.ApiService
import com.brarito.vip.api.NotificationItem

/** Failures are ignored. */
internal suspend fun markNotificationReadForToast(
    service: ApiService,
    toast: NotificationItem,
    userId: State<Int>
) {
    try {
        service.markNotificationRead(userId.value, toast.id)
    } catch (_: Exception) {}
}
