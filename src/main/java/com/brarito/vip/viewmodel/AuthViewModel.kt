/*
 * Holds the sign-in state and the app config for the UI. On creation it requests the config once.
 * Google login, password login and registration each set Loading, call the server, save the
 * returned session through the store and then publish Success. If the call fails they publish
 * Error instead. Logout tries the server call, then clears the local session whatever the result.
 * All work runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarito.vip.api.ApiService
import com.brarito.vip.api.AppConfig
import com.brarito.vip.api.parseApiException
import com.brarito.vip.data.TokenDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AuthViewModel(private val api: ApiService, private val store: TokenDataStore) : ViewModel() {
    /**
     * Starts as Idle. Each auth call moves it to Loading and then to Success or Error. Only logout
     * and resetState set it back to Idle.
     */
    private val _state = MutableStateFlow<AuthState>(AuthState.Idle)
    val state: StateFlow<AuthState> = _state

    /**
     * Stays null if the request throws, reports success=false or returns no data. Nothing here
     * retries the request, so observers must handle a missing config.
     */
    private val _appConfig = MutableStateFlow<AppConfig?>(null)
    val appConfig: StateFlow<AppConfig?> = _appConfig

    init {
        fetchAppConfig()
    }

    private fun fetchAppConfig() {
        viewModelScope.launch {
            try {
                val resp = api.getAppConfig()
                if (resp.success && resp.data != null) {
                    _appConfig.value = resp.data
                }
            } catch (e: Exception) {
                // Silently fail; the config stays unset
            }
        }
    }

    fun googleLogin(idToken: String) {
        viewModelScope.launch {
            _state.value = AuthState.Loading
            try {
                val resp = api.googleAuth(idToken = idToken)
                val data = resp.data
                // A response fails if success is false or data is missing, even when success is
                // true. The Error shows the server's message, or the fixed text when there is
                // none. Returning early means no session is saved.
                if (!resp.success || data == null) {
                    _state.value = AuthState.Error(resp.message ?: "Google Login failed.")
                    return@launch
                }

                // Saving comes before Success is set. If saving throws, control goes to the catch,
                // so the state ends as Error and never as Success.
                store.saveSession(
                    data.token,
                    data.expires_at,
                    data.user.id,
                    data.user.username,
                    data.user.email,
                    data.user.balance,
                    data.user.role,
                    data.user.verified,
                    data.user.whatsapp
                )
                _state.value = AuthState.Success(data)
            } catch (e: Exception) {
                // The fallback text passed to parseApiException includes the exception's own
                // message. How that text is used depends on parseApiException.
                _state.value = AuthState.Error(parseApiException(e, "Google Login failed: ${e.message}"))
            }
        }
    }

    fun login(usernameEmail: String, password: String) {
        viewModelScope.launch {
            _state.value = AuthState.Loading
            try {
                val resp = api.login(usernameEmail = usernameEmail, password = password)
                val data = resp.data
                if (!resp.success || data == null) {
                    _state.value = AuthState.Error(resp.message ?: "Login failed.")
                    return@launch
                }

                store.saveSession(
                    data.token,
                    data.expires_at,
                    data.user.id,
                    data.user.username,
                    data.user.email,
                    data.user.balance,
                    data.user.role,
                    data.user.verified,
                    data.user.whatsapp
                )
                _state.value = AuthState.Success(data)
            } catch (e: Exception) {
                _state.value = AuthState.Error(parseApiException(e, "Login failed: ${e.message}"))
            }
        }
    }

    fun register(username: String, email: String, password: String) {
        viewModelScope.launch {
            _state.value = AuthState.Loading
            try {
                // Same flow as login. A successful registration also signs the user in by saving
                // the returned session.
                val resp = api.register(username = username, email = email, password = password)
                val data = resp.data
                if (!resp.success || data == null) {
                    _state.value = AuthState.Error(resp.message ?: "Registration failed.")
                    return@launch
                }

                store.saveSession(
                    data.token,
                    data.expires_at,
                    data.user.id,
                    data.user.username,
                    data.user.email,
                    data.user.balance,
                    data.user.role,
                    data.user.verified,
                    data.user.whatsapp
                )
                _state.value = AuthState.Success(data)
            } catch (e: Exception) {
                _state.value = AuthState.Error(parseApiException(e, "Registration failed: ${e.message}"))
            }
        }
    }

    fun logout() {
        viewModelScope.launch {
            try {
                // Server errors are swallowed here so that clearSession and the reset to Idle
                // still run.
                api.logout()
            } catch (e: Exception) {
                // Ignore server failure; we locally wipe anyway.
            }
            store.clearSession()
            _state.value = AuthState.Idle
        }
    }

    fun resetState() {
        // This does not cancel a login or registration that is still running. That coroutine can
        // overwrite Idle with Success or Error later.
        _state.value = AuthState.Idle
    }
}
