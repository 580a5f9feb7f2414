package com.brarito.vip.api

/**
 * The user's cloned voices, in the same VoiceItem shape as TtsVoicesData.cloned_voices.
 */
data class ClonedVoicesData(val voices: List<VoiceItem>)
