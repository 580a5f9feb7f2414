/*
 * Holds a profile screen's state in three StateFlows: the profile, a password-change result and a
 * WhatsApp-update result. Each action launches a coroutine in viewModelScope, sets its flow to
 * Loading, calls ApiService, and maps the response or a thrown exception to Success or Error. A
 * successful WhatsApp update reloads the profile, and logout clears the stored session.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarito.vip.api.ApiService
import com.brarito.vip.api.ProfileData
import com.brarito.vip.api.parseApiException
import com.brarito.vip.data.TokenDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val api: ApiService,
    private val store: TokenDataStore
) : ViewModel() {

    /**
     * Starts as Loading and init calls load at once, so observers see Loading before the first
     * fetch finishes.
     */
    private val _state = MutableStateFlow<UiState<ProfileData>>(UiState.Loading)
    val state: StateFlow<UiState<ProfileData>> = _state

    /**
     * Null means idle, with no password change pending or shown; resetPwState returns it to null
     * after the UI has handled a result.
     */
    private val _pwState = MutableStateFlow<UiState<Unit>?>(null)
    val pwState: StateFlow<UiState<Unit>?> = _pwState

    private val _waState = MutableStateFlow<UiState<Unit>?>(null)
    val waState: StateFlow<UiState<Unit>?> = _waState

    init { load() }

    fun load() {
        viewModelScope.launch {
            _state.value = UiState.Loading
            try {
                val res = api.getProfile()
                // A success flag with null data is treated as a failure, using the server message
                // or the default text.
                if (res.success && res.data != null) {
                    _state.value = UiState.Success(res.data)
                } else {
                    _state.value = UiState.Error(res.message ?: "Failed to load profile.")
                }
            } catch (e: Exception) {
                _state.value = UiState.Error(parseApiException(e, "Network error: ${e.localizedMessage}"))
            }
        }
    }

    fun changePassword(current: String, new: String, confirm: String) {
        viewModelScope.launch {
            _pwState.value = UiState.Loading
            // Checked locally before any network call: "abcdefgh" fails (no uppercase or digit),
            // while "Abcdefg1" passes. The confirm value is not compared here; it is only sent to
            // the server.
            if (new.length < 8 || !new.any { it.isUpperCase() } || !new.any { it.isLowerCase() } || !new.any { it.isDigit() }) {
                _pwState.value = UiState.Error("Password must be 8+ characters with uppercase, lowercase, and numbers.")
                return@launch
            }
            try {
                val res = api.changePassword(currentPassword = current, newPassword = new, confirmPassword = confirm)
                _pwState.value = if (res.success) UiState.Success(Unit) else UiState.Error(res.message ?: "Failed.")
            } catch (e: Exception) {
                _pwState.value = UiState.Error(parseApiException(e, "Network error: ${e.localizedMessage}"))
            }
        }
    }

    fun updateWhatsapp(whatsapp: String) {
        viewModelScope.launch {
            _waState.value = UiState.Loading
            try {
                val res = api.updateWhatsapp(whatsapp = whatsapp)
                // Reloads the profile so state shows the new number; load sets state back to
                // Loading first.
                if (res.success) { _waState.value = UiState.Success(Unit); load() }
                else _waState.value = UiState.Error(res.message ?: "Failed to update WhatsApp.")
            } catch (e: Exception) {
                _waState.value = UiState.Error(parseApiException(e, "Network error: ${e.localizedMessage}"))
            }
        }
    }

    fun resetPwState() { _pwState.value = null }
    fun resetWaState() { _waState.value = null }

    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // The local session is cleared even if the server-side logout fails
            try { api.logout() } catch (_: Exception) {}
            store.clearSession()
            onDone()
        }
    }
}
