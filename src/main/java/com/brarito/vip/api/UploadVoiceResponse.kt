/*
 * Carries only an optional message, so callers must handle null.
 */
package com.brarito.vip.api

data class UploadVoiceResponse(val message: String?)
