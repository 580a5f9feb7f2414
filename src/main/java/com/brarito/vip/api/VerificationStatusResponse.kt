package com.brarito.vip.api

/**
 * verified is a non-null Int here, unlike the nullable verified in UserInfo.
 */
data class VerificationStatusResponse(
    val verified: Int,
    val whatsapp: String?       // nomor WA (nullable, bisa saja null)
)
