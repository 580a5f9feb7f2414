package com.brarito.vip.api

/**
 * code is sent with generate_tts; name is what the picker shows.
 */
data class LanguageItem(val code: String, val name: String)
