/*
 * Builds TtsViewModel instances around the given ApiService for ViewModelProvider.
 */
package com.brarito.vip.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brarito.vip.api.ApiService

class TtsViewModelFactory(private val apiService: ApiService) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TtsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TtsViewModel(apiService) as T
        }
        // A requested class that TtsViewModel cannot be assigned to ends here, so the cast above
        // never returns a wrong type.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
