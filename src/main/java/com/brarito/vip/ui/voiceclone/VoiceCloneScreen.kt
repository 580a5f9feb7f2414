/*
 * Shows a form for uploading an audio sample as a new cloned voice, above the list of voices
 * already cloned, each with a delete button. The list follows the view model's state flow and the
 * upload follows its separate upload-state flow, so the list stays on screen while an upload runs.
 * Form text and gender live in saveable state, but the picked file lives in plain remembered state
 * and is lost when the activity is recreated. A keyed effect handles each upload result once and
 * then resets the upload state, so the next result counts as a change.
 */
package com.brarito.vip.ui.voiceclone

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarito.vip.api.VoiceItem
import com.brarito.vip.ui.dashboard.ErrorCard
import com.brarito.vip.ui.dashboard.FullScreenLoader
import com.brarito.vip.viewmodel.UiState
import com.brarito.vip.viewmodel.UploadState
import com.brarito.vip.viewmodel.VoiceCloneViewModel

/**
 * Accent marks focus, the selected chip, the progress bar and the primary button; CardBg backs
 * both the form card and every voice row.
 */
private val Accent = Color(0xFF6C63FF)
private val CardBg = Color(0xFF1A1A2E)

/** Upload form for a voice sample, and the user's cloned voices with Delete. */
@Composable
fun VoiceCloneScreen(viewModel: VoiceCloneViewModel, onMenu: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val uploadState by viewModel.uploadState.collectAsState()
    // Used for the toasts and handed to uploadVoice along with the form values.
    val context = LocalContext.current
    var name by rememberSaveable { mutableStateOf("") }
    var fullName by rememberSaveable { mutableStateOf("") }
    var gender by rememberSaveable { mutableStateOf("Male") }
    var fileUri by remember { mutableStateOf<Uri?>(null) }
    // GetContent gives null when the user backs out of the picker, so a cancelled pick keeps the
    // file chosen before it.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) fileUri = uri
    }

    // Each result is shown once, then the state goes back to Idle.
    LaunchedEffect(uploadState) {
        // Keyed on the upload state, the effect reruns only when the value changes. Resetting to
        // Idle makes an equal later result a change again, so that result is not skipped.
        when (val u = uploadState) {
            is UploadState.Success -> {
                Toast.makeText(context, u.message, Toast.LENGTH_SHORT).show()
                // Success clears the names and the file but keeps the chosen gender. With no file,
                // the Upload button is disabled.
                name = ""; fullName = ""; fileUri = null
                viewModel.resetUploadState()
            }
            is UploadState.Error -> {
                // An error keeps every field and the file, so the same upload can be retried with
                // one tap; the longer toast gives time to read the message.
                Toast.makeText(context, u.message, Toast.LENGTH_LONG).show()
                viewModel.resetUploadState()
            }
            else -> {}
        }
    }

    // While this is true the Upload button is disabled, so a second upload cannot start until this
    // one ends in Success or Error.
    val uploading = uploadState is UploadState.Uploading
    // Shared by both text fields, giving white text and accent-coloured focus on the dark
    // background.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White, unfocusedTextColor = Color.White,
        focusedBorderColor = Accent, unfocusedBorderColor = Color.White.copy(alpha = 0.3f),
        focusedLabelColor = Accent, unfocusedLabelColor = Color.White.copy(alpha = 0.6f)
    )

    Column(Modifier.fillMaxSize().background(Color(0xFF0D0D1A))) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenu) { Icon(Icons.Default.Menu, "Menu", tint = Color.White) }
            Spacer(Modifier.width(8.dp))
            Text("Voice Clone", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        // The form, the heading, the voice list and the bottom spacer are all items of one lazy
        // list, so they scroll together under the fixed top bar.
        LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Card(
                    Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = CardBg)
                ) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Upload a Voice Sample", color = Accent, fontWeight = FontWeight.Bold)
                        OutlinedTextField(
                            name, { name = it }, Modifier.fillMaxWidth(),
                            label = { Text("Voice Name") }, singleLine = true, colors = fieldColors
                        )
                        OutlinedTextField(
                            fullName, { fullName = it }, Modifier.fillMaxWidth(),
                            label = { Text("Full Name") }, singleLine = true, colors = fieldColors
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The chip label is itself the value stored in gender and passed to
                            // uploadVoice, so renaming a label changes the value sent.
                            listOf("Male", "Female").forEach { g ->
                                FilterChip(
                                    selected = gender == g,
                                    onClick = { gender = g },
                                    label = { Text(g, color = if (gender == g) Color.White else Color.White.copy(alpha = 0.7f)) },
                                    colors = FilterChipDefaults.filterChipColors(selectedContainerColor = Accent)
                                )
                            }
                        }
                        // The MIME filter limits the picker to audio; the result arrives through
                        // the launcher's callback above.
                        OutlinedButton(onClick = { picker.launch("audio/*") }, Modifier.fillMaxWidth()) {
                            Text("Choose Audio File", color = Color.White)
                        }
                        fileUri?.let {
                            // lastPathSegment can be null, in which case the whole Uri string is
                            // shown instead.
                            Text("File: ${it.lastPathSegment ?: it}", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
                        }
                        if (uploading) {
                            LinearProgressIndicator(Modifier.fillMaxWidth(), color = Accent)
                            Text("Uploading...", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp)
                        }
                        // The arguments go in the order name, gender, full name, Uri, which
                        // differs from the order of the fields on the form.
                        Button(
                            onClick = { fileUri?.let { viewModel.uploadVoice(context, name, gender, fullName, it) } },
                            enabled = fileUri != null && !uploading,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = Accent, disabledContainerColor = Color(0xFF4A4A5E), disabledContentColor = Color(0xFFBDBDBD))
                        ) { Text("Upload Voice", fontWeight = FontWeight.Bold) }
                    }
                }
            }
            item { Text("Your Cloned Voices", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            // Loading and Error each fill a single item; the retry on Error's card calls
            // loadVoices.
            when (val s = state) {
                is UiState.Loading -> item { FullScreenLoader() }
                is UiState.Error -> item { ErrorCard(s.message) { viewModel.loadVoices() } }
                is UiState.Success -> {
                    val voices = s.data.voices
                    // An empty list shows this hint, and the items call below then adds no rows
                    // because its count is zero.
                    if (voices.isEmpty()) item { Text("No cloned voices yet.", color = Color.White.copy(alpha = 0.6f)) }
                    // Keying rows by voice id keeps each row's state with its voice when a delete
                    // shifts the list. Ids must be unique, since the lazy list rejects duplicate
                    // keys.
                    items(voices.size, key = { voices[it].id }) { i ->
                        VoiceRow(voices[i]) { viewModel.deleteVoice(voices[i].id) }
                    }
                }
            }
            // Leaves room below the last row so it does not sit against the bottom edge of the
            // screen.
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * Draws one voice as a card. A null name shows as empty, and the subtitle skips null parts: gender
 * Female with no language gives just Female, and both null give an empty line.
 */
@Composable
private fun VoiceRow(voice: VoiceItem, onDelete: () -> Unit) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg)
    ) {
        // Only the start is padded, because the delete button at the end brings its own touch
        // area.
        Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(voice.name ?: "", color = Color.White, fontWeight = FontWeight.Bold)
                Text(
                    listOfNotNull(voice.gender, voice.language).joinToString(" · "),
                    color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp
                )
            }
            IconButton(onClick = onDelete) {
                // The description names the voice, so accessibility services and tests can tell
                // each row's delete icon apart.
                Icon(Icons.Default.Delete, "Delete ${voice.name ?: ""}", tint = Color(0xFFE74C3C))
            }
        }
    }
}
