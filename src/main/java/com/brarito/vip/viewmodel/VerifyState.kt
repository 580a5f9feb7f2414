/*
 * Verification states: idle, loading, a generated code, verified, or an error with a message.
 */
package com.brarito.vip.viewmodel

sealed class VerifyState {
    object Idle      : VerifyState()
    object Loading   : VerifyState()
    data class CodeGenerated(val code: String) : VerifyState()
    object Verified  : VerifyState()
    data class Error(val message: String) : VerifyState()
}
