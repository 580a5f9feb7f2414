/*
 * Holds the state for a text-to-speech screen: it loads voices, languages and usage stats, keeps
 * the form input, submits a synthesis task and polls it until it finishes. UI state moves through
 * TtsState: LoadingVoices, then VoicesLoaded or Error, and after a submit through Generating to
 * Success or Error. Voice previews use at most one MediaPlayer at a time. playingVoiceId tells the
 * UI which preview is playing. Network work runs in viewModelScope, so it is cancelled when the
 * ViewModel is cleared.
 */
package com.brarito.vip.viewmodel

import android.media.MediaPlayer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarito.vip.api.ApiService
import com.brarito.vip.api.LanguageItem
import com.brarito.vip.api.TtsStatsResponse
import com.brarito.vip.api.VoiceItem
import com.brarito.vip.api.parseApiException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TtsViewModel(private val apiService: ApiService) : ViewModel() {

    /**
     * One screen-wide state. Loading, generation and polling all overwrite it, so the latest step
     * wins.
     */
    private val _state = MutableStateFlow<TtsState>(TtsState.Idle)
    val state: StateFlow<TtsState> = _state

    /**
     * Stays null until a stats request succeeds. A failed request keeps the previous value.
     */
    private val _stats = MutableStateFlow<TtsStatsResponse?>(null)
    val stats: StateFlow<TtsStatsResponse?> = _stats

    // Form state
    private val _selectedVoice = MutableStateFlow<VoiceItem?>(null)
    val selectedVoice: StateFlow<VoiceItem?> = _selectedVoice

    private val _selectedLanguage = MutableStateFlow<LanguageItem?>(null)
    val selectedLanguage: StateFlow<LanguageItem?> = _selectedLanguage

    private val _inputText = MutableStateFlow("")
    val inputText: StateFlow<String> = _inputText

    /**
     * Id of the voice whose preview is playing, or null when nothing plays. It is cleared on stop,
     * completion, error or setup failure.
     */
    private val _playingVoiceId = MutableStateFlow<Int?>(null)
    val playingVoiceId: StateFlow<Int?> = _playingVoiceId

    /**
     * Only the most recently started preview player. The listeners compare against it to tell
     * whether their player is still current.
     */
    private var mediaPlayer: MediaPlayer? = null

    init {
        // Voices and stats load as soon as the ViewModel is created, with no call needed from the
        // UI.
        loadData()
    }

    fun setInputText(text: String) {
        _inputText.value = text
    }

    fun playPreview(voiceId: Int, url: String) {
        // Releases any earlier preview first, so starting a second preview replaces the first
        // instead of overlapping it.
        stopPreview()
        try {
            _playingVoiceId.value = voiceId
            val player = MediaPlayer()
            mediaPlayer = player
            player.setDataSource(url)
            player.prepareAsync()
            // Playback starts only once asynchronous preparation finishes. Until then the voice id
            // is already marked as playing.
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener {
                it.release()
                // The identity check keeps a finished old player from clearing the id of a newer
                // preview started after it.
                if (mediaPlayer == player) {
                    mediaPlayer = null
                    _playingVoiceId.value = null
                }
            }
            player.setOnErrorListener { _, _, _ ->
                player.release()
                if (mediaPlayer == player) {
                    mediaPlayer = null
                    _playingVoiceId.value = null
                }
                // Returning true marks the error as handled, so the completion listener is not
                // also called for it.
                true
            }
        } catch (e: Exception) {
            // setDataSource can throw for a bad URL. The UI then stops showing the voice as
            // playing.
            _playingVoiceId.value = null
        }
    }

    fun stopPreview() {
        // stop() can throw if the player is not yet prepared; errors are ignored so the player is
        // still released and the reference and playing id are still cleared.
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            // ignore
        } finally {
            mediaPlayer?.release()
        }
        mediaPlayer = null
        _playingVoiceId.value = null
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the native player when the ViewModel is discarded.
        stopPreview()
    }

    fun setSelectedVoice(voice: VoiceItem?) {
        _selectedVoice.value = voice
    }

    fun setSelectedLanguage(lang: LanguageItem?) {
        _selectedLanguage.value = lang
    }

    fun loadData() {
        // The state is set synchronously, so the UI shows loading before the coroutine runs.
        _state.value = TtsState.LoadingVoices
        viewModelScope.launch {
            try {
                val statsRes = apiService.getTtsStats()
                if (statsRes.success && statsRes.data != null) {
                    _stats.value = statsRes.data
                }

                val voicesRes = apiService.getVoices()
                if (voicesRes.success && voicesRes.data != null) {
                    val data = voicesRes.data
                    _state.value = TtsState.VoicesLoaded(data)

                    // Default to first available voice/language if not already selected
                    if (_selectedVoice.value == null && data.voices.isNotEmpty()) {
                        _selectedVoice.value = data.voices.first()
                    }
                    if (_selectedLanguage.value == null && data.languages.isNotEmpty()) {
                        // Pick English by default if exists
                        _selectedLanguage.value = data.languages.find { it.code == "en-US" } ?: data.languages.first()
                    }
                } else {
                    _state.value = TtsState.Error(voicesRes.message ?: "Failed to load voices.")
                }
            } catch (e: Exception) {
                _state.value = TtsState.Error(parseApiException(e, "Failed to load voices: ${e.localizedMessage}"))
            }
        }
    }

    fun generateVoice() {
        val text = _inputText.value
        val voice = _selectedVoice.value

        // Validation runs before any coroutine starts. A blank or whitespace-only text, or no
        // voice, gives an error and sends no request.
        if (text.isBlank()) {
            _state.value = TtsState.Error("Please enter some text.")
            return
        }
        if (voice == null) {
            _state.value = TtsState.Error("Please select a voice.")
            return
        }

        _state.value = TtsState.Generating(0, "Submitting task...")

        viewModelScope.launch {
            try {
                // A voice without a type is sent as "system". With no language selected, "en-US"
                // is sent.
                val voiceType = voice.voice_type ?: "system"
                val langCode = _selectedLanguage.value?.code ?: "en-US"

                val res = apiService.generateTts(
                    text = text,
                    voiceId = voice.id,
                    voiceType = voiceType,
                    language = langCode
                )
                if (res.success && res.data != null) {
                    // Polling runs in its own coroutine, so this coroutine ends right after
                    // submission.
                    pollStatus(res.data.task_id)
                } else {
                    _state.value = TtsState.Error(res.message ?: "Failed to generate voice.")
                }
            } catch (e: Exception) {
                _state.value = TtsState.Error(parseApiException(e, "Generation error: ${e.localizedMessage}"))
            }
        }
    }

    private fun pollStatus(taskId: Int) {
        viewModelScope.launch {
            var count = 0
            // count tracks consecutive failed checks. Success paths reset it, so only an unbroken
            // run of 30 failures stops polling.
            val maxRetries = 30 // 30 * 30s = 15 mins

            while (true) {
                try {
                    val res = apiService.checkStatus(taskId = taskId)
                    if (res.success && res.data != null) {
                        // A valid answer resets the consecutive failure count
                        count = 0
                        val statusData = res.data
                        // Lowercasing makes "Completed" or "COMPLETED" match too.
                        val statusStr = statusData.status.lowercase()

                        if (statusStr == "completed") {
                            _state.value = TtsState.Success(
                                taskMessage = statusData.message ?: "Voiceover ready!",
                                audioUrl = statusData.cloud_link
                            )
                            // Usage changes after a completed task, so the stats are fetched again
                            // without touching the Success state.
                            loadStatsOnly()
                            break
                        } else if (statusStr == "failed") {
                            _state.value = TtsState.Error(statusData.message ?: "Task failed.")
                            break
                        } else {
                            // Any other status counts as in progress. The server's progress is
                            // shown, and the next check comes after 30 seconds.
                            _state.value = TtsState.Generating(statusData.progress, statusData.message ?: "Synthesizing...")
                            delay(30000)
                        }
                    } else {
                        count++
                        if (count >= maxRetries) {
                            _state.value = TtsState.Error(res.message ?: "Error checking status.")
                            break
                        }
                        // Keeps the last known progress: Generating(40, …) stays at 40. If the
                        // state is not Generating, it falls back to 15.
                        val p = (_state.value as? TtsState.Generating)?.progress ?: 15
                        _state.value = TtsState.Generating(p, "Waiting for server response...")
                        delay(30000)
                    }
                } catch (e: Exception) {
                    count++
                    if (count >= maxRetries) {
                        _state.value = TtsState.Error(parseApiException(e, "Status polling error: ${e.localizedMessage}"))
                        break
                    } else {
                        // Same fallback as an unsuccessful response. Exceptions and bad responses
                        // share one counter.
                        val p = (_state.value as? TtsState.Generating)?.progress ?: 15
                        _state.value = TtsState.Generating(p, "Connection slow, retrying...")
                        delay(30000)
                    }
                }
            }
        }
    }

    /**
     * A stats refresh that never changes state. Its failures are ignored, and the previous stats
     * stay in place.
     */
    private fun loadStatsOnly() {
        viewModelScope.launch {
            try {
                val statsRes = apiService.getTtsStats()
                if (statsRes.success && statsRes.data != null) {
                    _stats.value = statsRes.data
                }
            } catch (_: Exception) {}
        }
    }
}
