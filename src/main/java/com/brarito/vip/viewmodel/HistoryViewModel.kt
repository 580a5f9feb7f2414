/*
 * Loads history data from the API into a state flow, first on construction and again whenever load
 * is called. Each call sets Loading, then either Success with the data or Error with the server
 * message, a default text, or the text parsed from the exception.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarito.vip.api.ApiService
import com.brarito.vip.api.HistoryData
import com.brarito.vip.api.parseApiException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class HistoryViewModel(private val api: ApiService) : ViewModel() {
    private val _state = MutableStateFlow<UiState<HistoryData>>(UiState.Loading)
    val state: StateFlow<UiState<HistoryData>> = _state

    init { load() }

    fun load() {
        viewModelScope.launch {
            _state.value = UiState.Loading
            try {
                val resp = api.getHistory()
                // A response with a success flag but null data goes to the error branch.
                if (resp.success && resp.data != null) _state.value = UiState.Success(resp.data)
                else _state.value = UiState.Error(resp.message ?: "Failed to load history.")
            } catch (e: Exception) {
                _state.value = UiState.Error(parseApiException(e, "Network error: ${e.localizedMessage}"))
            }
        }
    }
}
