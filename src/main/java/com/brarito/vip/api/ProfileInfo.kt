/*
 * Holds one account's details; balance stays text, while registration date and whatsapp may be
 * null.
 */
package com.brarito.vip.api

data class ProfileInfo(
    val id: Int,
    val username: String,
    val email: String,
    val balance: String,
    val date_registered: String?,
    val status: Int,
    val whatsapp: String?,
)
