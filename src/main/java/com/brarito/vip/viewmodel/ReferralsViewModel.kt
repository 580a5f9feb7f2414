/*
 * Holds the referral screen's state: a list load publishes Loading, then Success with the response
 * data or Error with the server message or a fallback text. Create, transfer and password-reset
 * actions report a one-line result starting with "Success: " or "Error: " through actionResult.
 * Each public method launches its own coroutine in viewModelScope, so calls return at once and can
 * overlap. A successful create or transfer calls loadReferrals again to refresh the list; a reset
 * does not.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarito.vip.api.ApiService
import com.brarito.vip.api.parseApiException

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class ReferralsViewModel(private val apiService: ApiService) : ViewModel() {

    /**
     * Starts as Loading so the screen shows progress before the load started in init finishes.
     */
    private val _uiState = MutableStateFlow<ReferralsUiState>(ReferralsUiState.Loading)
    val uiState = _uiState.asStateFlow()

    /**
     * Null means no pending message; a StateFlow skips a value equal to the current one, so
     * clearing it lets the same message show again.
     */
    private val _actionResult = MutableStateFlow<String?>(null)
    val actionResult = _actionResult.asStateFlow()

    /**
     * The first load starts when the view model is built, so callers need not request it.
     */
    init { loadReferrals() }

    fun loadReferrals() {
        viewModelScope.launch {
            // Set on every call, so a retry or a refresh after an action replaces the shown list
            // or error with Loading until the response arrives.
            _uiState.value = ReferralsUiState.Loading
            try {
                val response = apiService.getReferrals()
                // A success flag with null data is treated as a failure.
                if (response.success && response.data != null) {
                    _uiState.value = ReferralsUiState.Success(response.data)
                } else {
                    val errMsg = response.message ?: "Failed to load referrals"
                    _uiState.value = ReferralsUiState.Error(errMsg)
                }
            } catch (e: Exception) {
                _uiState.value = ReferralsUiState.Error(parseApiException(e, "Network Error"))
            }
        }
    }

    fun createReferral(username: String, email: String, pass: String) {
        viewModelScope.launch {
            try {
                // The first API parameter keeps its default value
                val response = apiService.createReferral(username = username, email = email, password = pass)
                if (response.success) {
                    _actionResult.value = "Success: Referral account created!"
                    // This starts a separate coroutine, so the success message is set before the
                    // refreshed list arrives.
                    loadReferrals() 
                } else {
                    val errMsg = response.message ?: "Failed to create account"
                    _actionResult.value = "Error: $errMsg"
                }
            } catch (e: Exception) {
                _actionResult.value = "Error: ${parseApiException(e, "Network Error")}"
            }
        }
    }

    fun transferFunds(targetId: Int, amount: String) {
        viewModelScope.launch {
            try {
                val response = apiService.transferFunds(targetId = targetId, amount = amount)
                if (response.success) {
                    _actionResult.value = "Success: Funds transferred successfully!"
                    // The list is reloaded because the transfer may change the amounts it shows.
                    loadReferrals() 
                } else {
                    val errMsg = response.message ?: "Transfer failed"
                    _actionResult.value = "Error: $errMsg"
                }
            } catch (e: Exception) {
                _actionResult.value = "Error: ${parseApiException(e, "Network Error")}"
            }
        }
    }

    fun resetPassword(targetId: Int, newPass: String) {
        viewModelScope.launch {
            try {
                val response = apiService.resetReferralPassword(targetId = targetId, password = newPass)
                if (response.success) {
                    // No reload follows, since a password change is not reflected in the list.
                    _actionResult.value = "Success: Password reset successfully!"
                } else {
                    val errMsg = response.message ?: "Reset failed"
                    _actionResult.value = "Error: $errMsg"
                }
            } catch (e: Exception) {
                _actionResult.value = "Error: ${parseApiException(e, "Network Error")}"
            }
        }
    }

    fun clearActionResult() { _actionResult.value = null }
}
