/*
 * Fetches dashboard data from the API into a state flow and, on success, saves the app config and
 * user verification to the token store before publishing the data. A separate nullable flow tracks
 * package subscription, and a successful subscription calls load again so the dashboard is
 * refreshed.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarito.vip.api.ApiService
import com.brarito.vip.api.DashboardData
import com.brarito.vip.api.parseApiException
import com.brarito.vip.data.TokenDataStore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DashboardViewModel(private val api: ApiService, private val store: TokenDataStore) : ViewModel() {
    private val _state = MutableStateFlow<UiState<DashboardData>>(UiState.Loading)
    val state: StateFlow<UiState<DashboardData>> = _state

    /**
     * Null means idle: no subscription attempt is running or waiting to be handled.
     * resetSubscribeState puts it back here.
     */
    private val _subscribeState = MutableStateFlow<UiState<Unit>?>(null)
    val subscribeState: StateFlow<UiState<Unit>?> = _subscribeState

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Set on every call, including the reload after subscribing, so the screen shows
            // loading again.
            _state.value = UiState.Loading
            try {
                val resp = api.getDashboard()
                // A success flag with null data is treated as a failure.
                if (resp.success && resp.data != null) {
                    val appCfg = resp.data.app_config
                    // Null config fields are saved as empty strings.
                    store.saveAppConfig(appCfg.site_name ?: "", appCfg.whatsapp_number ?: "", appCfg.site_url ?: "")
                    // Stored verification changes only when the response carries a non-null
                    // verified value.
                    resp.data.user.verified?.let { store.updateVerification(it, resp.data.user.whatsapp) }
                    _state.value = UiState.Success(resp.data)
                } else {
                    _state.value = UiState.Error(resp.message ?: "Failed to load dashboard.")
                }
            } catch (e: Exception) {
                // Exceptions from the store writes are also caught here, so no data is published
                // if saving fails.
                _state.value = UiState.Error(parseApiException(e, "Network error: ${e.localizedMessage}"))
            }
        }
    }

    fun subscribePackage(packageId: Int) {
        viewModelScope.launch {
            _subscribeState.value = UiState.Loading
            try {
                val resp = api.subscribePackage(packageId = packageId)
                if (resp.success) {
                    _subscribeState.value = UiState.Success(Unit)
                    // subscribeState stays Success while this reload sets the main state back to
                    // Loading.
                    load()
                } else {
                    _subscribeState.value = UiState.Error(resp.message ?: "Failed to subscribe.")
                }
            } catch (e: Exception) {
                _subscribeState.value = UiState.Error(parseApiException(e, "Network error: ${e.localizedMessage}"))
            }
        }
    }

    fun resetSubscribeState() { _subscribeState.value = null }
}
