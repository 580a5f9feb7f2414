/*
 * Loading and Error use Nothing, so covariance lets them fit any UiState type.
 */
package com.brarito.vip.viewmodel

sealed class UiState<out T> {
    object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
}
