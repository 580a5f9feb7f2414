package com.brarito.vip.api

// ===== TTS Models =====

data class TtsGenerateResponse(
    val task_id: Int,
    val message: String
)
