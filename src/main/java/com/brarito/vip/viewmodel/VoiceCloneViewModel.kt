/*
 * Loads the user's cloned voices from the API into one state flow, and uploads or deletes voices
 * while tracking upload progress in a second flow. An upload first copies the picked content URI
 * into the cache directory, because the multipart body is built from a File, then sends it with
 * three text parts. After a successful upload or delete, loadVoices runs again, so the list state
 * returns to Loading before showing fresh data. Delete failures are reported through the list
 * state, not the upload state.
 */
package com.brarito.vip.viewmodel

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brarito.vip.api.ApiService
import com.brarito.vip.api.ClonedVoicesData
import com.brarito.vip.api.parseApiException

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class VoiceCloneViewModel(
    private val apiService: ApiService
) : ViewModel() {

    /**
     * Starts as Loading because init fetches the list straight away.
     */
    private val _state = MutableStateFlow<UiState<ClonedVoicesData>>(UiState.Loading)
    val state: StateFlow<UiState<ClonedVoicesData>> = _state

    private val _uploadState = MutableStateFlow<UploadState>(UploadState.Idle)
    val uploadState: StateFlow<UploadState> = _uploadState

    init {
        loadVoices()
    }

    fun loadVoices() {
        _state.value = UiState.Loading
        viewModelScope.launch {
            try {
                val response = apiService.getClonedVoices()
                // A success flag with null data is still treated as an error, with a fixed message
                // when the server sends none.
                if (response.success && response.data != null) {
                    _state.value = UiState.Success(response.data)
                } else {
                    _state.value = UiState.Error(
                        response.message ?: "Failed to load cloned voices."
                    )
                }
            } catch (e: Exception) {
                // parseApiException is given a fallback message built from the exception text.
                _state.value = UiState.Error(parseApiException(e, "Network error: ${e.message}"))
            }
        }
    }

    fun uploadVoice(
        context: Context,
        voiceName: String,
        gender: String,
        fullName: String,
        uri: Uri
    ) {
        // Gender is not checked, so a blank gender is still sent. Validation runs before the
        // Uploading state is set, so a rejected form never shows progress.
        if (voiceName.isBlank() || fullName.isBlank()) {
            _uploadState.value = UploadState.Error("Please fill all required fields.")
            return
        }

        _uploadState.value = UploadState.Uploading
        viewModelScope.launch {
            try {
                // Convert URI to File for the multipart upload
                val file = copyUriToTempFile(context, uri) ?: run {
                    _uploadState.value = UploadState.Error("Failed to read the selected file.")
                    // Leaves only this coroutine, and the upload state stays at this Error.
                    return@launch
                }

                val requestFile = file.asRequestBody("audio/*".toMediaTypeOrNull())
                val multipartData = MultipartBody.Part.createFormData(
                    "voice_sample",
                    file.name,
                    requestFile
                )

                val namePart = voiceName.toRequestBody("text/plain".toMediaTypeOrNull())
                val genderPart = gender.toRequestBody("text/plain".toMediaTypeOrNull())
                val fullNamePart = fullName.toRequestBody("text/plain".toMediaTypeOrNull())

                // The finally runs before the success check, so the copy is removed whether the
                // server accepted or rejected the upload, or the request threw.
                val response = try {
                    apiService.uploadVoice(
                        namePart,
                        genderPart,
                        fullNamePart,
                        multipartData
                    )
                } finally {
                    file.delete() // clean up temp file
                }

                if (response.success) {
                    _uploadState.value = UploadState.Success(response.message ?: "Voice uploaded successfully.")
                    // Reloads the list so the new voice appears; the upload state keeps its
                    // Success value.
                    loadVoices()
                } else {
                    _uploadState.value = UploadState.Error(response.message ?: "Upload failed.")
                }
            } catch (e: Exception) {
                _uploadState.value = UploadState.Error(parseApiException(e, "Upload failed: ${e.message}"))
            }
        }
    }

    /**
     * Nothing in this class clears Success or Error, so the upload state keeps that value until
     * this is called.
     */
    fun resetUploadState() {
        _uploadState.value = UploadState.Idle
    }

    /**
     * No Loading state is set before the request, so the current list stays visible until the
     * reload. A failure replaces the whole list state with Error.
     */
    fun deleteVoice(voiceId: Int) {
        viewModelScope.launch {
            try {
                val response = apiService.deleteVoice(voiceId = voiceId)
                if (response.success) {
                    loadVoices()
                } else {
                    _state.value = UiState.Error(
                        response.message ?: "Failed to delete voice."
                    )
                }
            } catch (e: Exception) {
                _state.value = UiState.Error(parseApiException(e, "Network error: ${e.message}"))
            }
        }
    }

    /**
     * Any exception is printed and turned into null, which uploadVoice reports as an unreadable
     * file.
     */
    private fun copyUriToTempFile(context: Context, uri: Uri): File? {
        return try {
            val contentResolver = context.contentResolver
            // Used when the provider returns no row or has no DISPLAY_NAME column.
            var fileName = "temp_audio"
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (nameIndex != -1) {
                        // A later pick with the same display name writes to the same cache path.
                        fileName = cursor.getString(nameIndex)
                    }
                }
            }
            // Keep only the last path segment so the copy stays inside the cache dir
            val file = File(context.cacheDir, File(fileName).name)
            // Both streams are closed by use, even if the copy throws.
            contentResolver.openInputStream(uri)?.use { inputStream ->
                file.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
