/*
 * Immutable tool record; id, name and price are required, price is text, the rest nullable.
 */
package com.brarito.vip.api

data class ToolItem(
    val id: Int,
    val name: String,
    val description: String?,
    val warranty: String?,
    val price: String,
    val logo_path: String?,
    val owner_name: String?,
    val whatsapp: String?
)
