/*
 * Task status and progress as values; cloud_link and message may be null.
 */
package com.brarito.vip.api

data class TtsStatusResponse(
    val status: String,
    val progress: Int,
    val cloud_link: String?,
    val message: String?
)
