/*
 * Holds each step of a login: idle, running, done with its LoginData, or failed with a message.
 */
package com.brarito.vip.viewmodel

import com.brarito.vip.api.LoginData

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    data class Success(val data: LoginData) : AuthState()
    data class Error(val message: String) : AuthState()
}
