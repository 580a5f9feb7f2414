/*
 * Drives a code-based verification screen: generateOtp asks the server for a code to show, and
 * checkStatus asks whether verification has completed, saving the result locally when it has. Both
 * run in viewModelScope and report only through one state flow that the UI observes.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarito.vip.api.ApiService
import com.brarito.vip.api.parseApiException
import com.brarito.vip.data.TokenDataStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class VerifyViewModel(
    private val api: ApiService,
    private val store: TokenDataStore
) : ViewModel() {

    private val _state = MutableStateFlow<VerifyState>(VerifyState.Idle)
    val state: StateFlow<VerifyState> = _state

    fun generateOtp() {
        viewModelScope.launch {
            // Loading is published before the request, so the UI can show progress until a code or
            // an error replaces it.
            _state.value = VerifyState.Loading
            try {
                val resp = api.generateOtp()
                if (resp.success && resp.data != null) {
                    _state.value = VerifyState.CodeGenerated(resp.data.code)
                } else {
                    // Falls back to fixed text when the server gives no message.
                    _state.value = VerifyState.Error(resp.message ?: "Failed to generate code.")
                }
            } catch (e: Exception) {
                _state.value = VerifyState.Error(
                    parseApiException(e, "Error: ${e.message}")
                )
            }
        }
    }

    fun checkStatus() {
        // Sets no Loading state, so repeated checks leave the current screen untouched until a
        // definite result arrives.
        viewModelScope.launch {
            try {
                val resp = api.checkVerificationStatus()
                if (resp.success && resp.data != null) {
                    val data = resp.data
                    // The store is written before Verified is published, so observers reacting to
                    // Verified find the stored status.
                    if (data.verified == 1 && !data.whatsapp.isNullOrBlank()) {
                        // Persist the verification status locally
                        store.updateVerification(data.verified, data.whatsapp)
                        _state.value = VerifyState.Verified
                    } else if (data.verified == 2) {
                        _state.value = VerifyState.Error("Incorrect code sent. Please try again.")
                    }
                }
            } catch (e: Exception) {
                // Errors are ignored here
            }
        }
    }
}
