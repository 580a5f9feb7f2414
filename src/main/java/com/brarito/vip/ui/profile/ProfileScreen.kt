package com.brarito.vip.ui.profile

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brarito.vip.viewmodel.ProfileViewModel
import com.brarito.vip.viewmodel.UiState
import com.brarito.vip.ui.dashboard.FullScreenLoader

private val Accent = Color(0xFF6C63FF)
private val CardBg = Color(0xFF1A1A2E)

/**
 * The user's details and subscription, the change-password and WhatsApp forms, and Logout.
 * Reloads on ON_RESUME; each form result is shown as a Toast and then reset.
 */
@Composable
fun ProfileScreen(viewModel: ProfileViewModel, onMenu: () -> Unit, onLogout: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val pwState by viewModel.pwState.collectAsState()
    val waState by viewModel.waState.collectAsState()
    val context = LocalContext.current
    var currentPw by remember { mutableStateOf("") }
    var newPw by remember { mutableStateOf("") }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) viewModel.load() }
        lifecycleOwner.lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycleOwner, observer)
    }
    LaunchedEffect(pwState) {
        when (val s = pwState) {
            is UiState.Success -> { currentPw = ""; newPw = ""; toast(context, "Password changed successfully.") }
            is UiState.Error -> toast(context, s.message)
            else -> return@LaunchedEffect
        }
        viewModel.resetPwState()
    }
    LaunchedEffect(waState) {
        when (val s = waState) {
            is UiState.Success -> toast(context, "WhatsApp updated successfully.")
            is UiState.Error -> toast(context, s.message)
            else -> return@LaunchedEffect
        }
        viewModel.resetWaState()
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF0D0D1A))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenu, content = ComposableSingletons.menuIcon)
            Text("Profile", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 20.sp, modifier = Modifier.weight(1f))
            IconButton(onClick = { viewModel.load() }, content = ComposableSingletons.refreshIcon)
        }
        when (val s = state) {
            is UiState.Loading -> FullScreenLoader()
            is UiState.Error -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(s.message, color = Color.White, textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                Button(onClick = { viewModel.load() }, colors = ButtonDefaults.buttonColors(containerColor = Accent), content = ComposableSingletons.retryButtonText)
            }
            is UiState.Success -> {
                val p = s.data.profile
                val sub = s.data.subscription
                var wa by remember(p.whatsapp) { mutableStateOf(p.whatsapp ?: "") }
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Section(p.username) {
                        Line("Email", p.email)
                        Line("Balance", "$${p.balance}")
                        Line("Registered", p.date_registered ?: "-")
                        Line("Status", if (p.status == 1) "Active" else "Inactive")
                        Line("WhatsApp", p.whatsapp ?: "-")
                    }
                    Section("Subscription") {
                        if (sub == null) Line("Package", "No active subscription")
                        else {
                            Line("Package", sub.title)
                            Line("Remaining", "${sub.remaining} characters")
                            Line("Expires", sub.expires_at ?: "-")
                        }
                    }
                    Section("Change Password") {
                        Field(currentPw, { currentPw = it }, ComposableSingletons.currentPasswordLabel, KeyboardType.Password)
                        Field(newPw, { newPw = it }, ComposableSingletons.newPasswordLabel, KeyboardType.Password)
                        Button(
                            onClick = { viewModel.changePassword(currentPw, newPw, newPw) },
                            enabled = pwState !is UiState.Loading,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = Accent, disabledContainerColor = Color(0xFF4A4A5E), disabledContentColor = Color(0xFFBDBDBD)),
                            content = ComposableSingletons.saveChangesButtonText
                        )
                    }
                    Section("WhatsApp") {
                        Field(wa, { wa = it }, ComposableSingletons.whatsAppNumberLabel, KeyboardType.Phone)
                        Button(
                            onClick = { viewModel.updateWhatsapp(wa.trim()) },
                            enabled = waState !is UiState.Loading,
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = Accent, disabledContainerColor = Color(0xFF4A4A5E), disabledContentColor = Color(0xFFBDBDBD)),
                            content = ComposableSingletons.updateWhatsAppButtonText
                        )
                    }
                    OutlinedButton(
                        onClick = onLogout,
                        modifier = Modifier.fillMaxWidth(),
                        border = BorderStroke(1.dp, Color(0xFFE74C3C)),
                        content = ComposableSingletons.logoutButtonContent
                    )
                }
            }
        }
    }
}

private fun toast(context: android.content.Context, text: String) =
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            content()
        }
    }
}

@Composable
private fun Line(label: String, value: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, color = Color.White.copy(alpha = 0.6f), modifier = Modifier.weight(1f))
        Text(value, color = Color.White)
    }
}

@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: @Composable () -> Unit, type: KeyboardType) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = label,
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
            focusedBorderColor = Accent, unfocusedBorderColor = Color.White.copy(alpha = 0.3f), cursorColor = Accent
        )
    )
}
