/*
 * Describes one voice: id and category_id are required, and every other field is nullable.
 */
package com.brarito.vip.api

data class VoiceItem(
    val id: Int,
    val category_id: Int,
    val category_name: String?,
    val voice_id: String?,
    val name: String?,
    val language: String?,
    val gender: String?,
    val preview: String?,
    val voice_type: String?
)
