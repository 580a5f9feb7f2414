/*
 * Immutable reply to a generation request, pairing a task_id with a message.
 */
package com.brarito.vip.api

data class TtsGenerateResponse(
    val task_id: Int,
    val message: String
)
