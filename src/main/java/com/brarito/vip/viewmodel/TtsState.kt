/*
 * Text-to-speech screen states, from loading voices, through generation with progress and a
 * message, to a result whose audio URL may be null.
 */
package com.brarito.vip.viewmodel

import com.brarito.vip.api.TtsVoicesData

sealed class TtsState {
    object Idle : TtsState()
    object LoadingVoices : TtsState()
    data class VoicesLoaded(val data: TtsVoicesData) : TtsState()
    data class Generating(val progress: Int, val message: String) : TtsState()
    data class Success(val taskMessage: String, val audioUrl: String?) : TtsState()
    data class Error(val message: String) : TtsState()
}
