/*
 * Upload states: idle, in progress, or a finished Success or Error, each with a message.
 */
package com.brarito.vip.viewmodel

sealed class UploadState {
    object Idle : UploadState()
    object Uploading : UploadState()
    data class Success(val message: String) : UploadState()
    data class Error(val message: String) : UploadState()
}
