/*
 * Groups two voice lists, stock and cloned, with the available language entries.
 */
package com.brarito.vip.api

data class TtsVoicesData(
    val voices: List<VoiceItem>,
    val cloned_voices: List<VoiceItem>,
    val languages: List<LanguageItem>
)
