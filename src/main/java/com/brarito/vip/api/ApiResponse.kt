package com.brarito.vip.api

/**
 * Generic API response envelope.
 */
data class ApiResponse<T>(
    val success: Boolean,
    val message: String?,
    val data: T?
)
