/*
 * Account record in which verified and whatsapp default to null when omitted.
 */
package com.brarito.vip.api

data class UserInfo(
    val id: Int,
    val username: String,
    val email: String,
    val balance: String,
    val role: Int,
    val verified: Int? = null,
    val whatsapp: String? = null
)
