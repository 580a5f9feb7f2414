/*
 * Fetches tools data through ApiService and publishes it as a UiState flow that starts in Loading;
 * init runs the first load, and calling load again retries.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarito.vip.api.ApiService
import com.brarito.vip.api.ToolsData
import com.brarito.vip.api.parseApiException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ToolsViewModel(private val api: ApiService) : ViewModel() {
    private val _state = MutableStateFlow<UiState<ToolsData>>(UiState.Loading)
    val state: StateFlow<UiState<ToolsData>> = _state
    init { load() }

    fun load() {
        viewModelScope.launch {
            // Resets to Loading first, so a retry after Error or Success shows progress again.
            _state.value = UiState.Loading
            try {
                val resp = api.getTools()
                // Success needs both the success flag and non-null data; otherwise the server
                // message, or a fixed fallback, becomes the Error.
                _state.value = if (resp.success && resp.data != null) UiState.Success(resp.data)
                               else UiState.Error(resp.message ?: "Failed to load tools.")
            } catch(e: Exception) {
                _state.value = UiState.Error(parseApiException(e, "Network error: ${e.localizedMessage}"))
            }
        }
    }
}
