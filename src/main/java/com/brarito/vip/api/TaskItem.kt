/*
 * Immutable task record; only remaining_characters may be null, every other field is required.
 */
package com.brarito.vip.api

data class TaskItem(
    val id: Int,
    val text_length: Int,
    val characters_deducted: Int,
    val remaining_characters: Int?,
    val status: String,
    val cdn_file: String,
    val progress: Int,
    val created_at: String
)
