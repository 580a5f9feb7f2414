/*
 * Runs the startup sequence behind a splash screen: fetch the app config, then refresh the stored
 * session from the user endpoint if a token is saved, and finally flag readiness. isReady becomes
 * true only after the config loads; a config failure or a thrown exception leaves it false and
 * sets error instead. A failed session refresh is ignored and does not block readiness.
 * fetchConfig runs once from init and can be called again to retry.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarito.vip.api.ApiService
import com.brarito.vip.api.AppConfig
import com.brarito.vip.api.parseApiException
import com.brarito.vip.data.TokenDataStore

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

class SplashViewModel(
    private val apiService: ApiService,
    private val store: TokenDataStore
) : ViewModel() {

    private val _isReady   = MutableStateFlow(false)
    val isReady: StateFlow<Boolean> = _isReady

    private val _appConfig = MutableStateFlow<AppConfig?>(null)
    val appConfig: StateFlow<AppConfig?> = _appConfig

    private val _error     = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    init { fetchConfig() }

    fun fetchConfig() {
        viewModelScope.launch {
            // Clears the message from any earlier attempt so a retry starts without it.
            _error.value = null
            try {
                // config
                val resp = apiService.getAppConfig()
                // A false flag or missing data stops the sequence here with isReady still false,
                // so the splash waits for a retry.
                if (!resp.success || resp.data == null) {
                    _error.value = resp.message ?: "Failed to load config"
                    return@launch
                }
                _appConfig.value = resp.data

                // Refresh the saved session when a token is stored
                val savedToken = store.token.first()
                if (!savedToken.isNullOrBlank()) {
                    try {
                        val meRes = apiService.getMe()
                        if (meRes.success && meRes.data != null) {
                            val u = meRes.data.user
                            // Refresh stored user data with fresh values
                            store.saveSession(
                                token    = savedToken,
                                expiresAt = meRes.data.expires_at ?: "",
                                userId   = u.id,
                                username = u.username,
                                email    = u.email,
                                balance  = u.balance,
                                role     = u.role,
                                verified = u.verified,
                                whatsapp = u.whatsapp
                            )
                        }
                    } catch (_: Exception) {
                        // If the check fails for any reason, proceed anyway
                    }
                }

                // Reached once the config has loaded, whether or not the session refresh ran or
                // succeeded.
                _isReady.value = true
            } catch (e: Exception) {
                // Catches any exception from the config call or the token read, leaving isReady
                // false.
                _error.value = parseApiException(e, "Network error: ${e.message}")
            }
        }
    }
}
