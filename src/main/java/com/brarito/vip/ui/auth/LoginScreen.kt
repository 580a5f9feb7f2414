/*
 * Draws the sign-in and sign-up form on a dark background and sends what the user typed to
 * AuthViewModel. Locally remembered state holds the mode flag and the three field values. The view
 * model's state flow drives the error text, the disabled button and the spinner. The main button
 * calls login or register depending on the mode, and the toggle below flips the mode and clears
 * the view model state. The colors and field styling at the bottom are internal so the other auth
 * screens reuse them.
 */
package com.brarito.vip.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarito.vip.viewmodel.AuthState
import com.brarito.vip.viewmodel.AuthViewModel

/**
 * Login (username or email + password) and registration (username, email, password) on one screen.
 * The stored token makes AppNavigation leave this screen; onLoginSuccess is called on Success.
 */
@Composable
fun LoginScreen(viewModel: AuthViewModel, onLoginSuccess: () -> Unit) {
    // This is collected again on each emission, so any change in AuthState recomposes the whole
    // form.
    val state by viewModel.state.collectAsState()
    // The screen starts in login mode. The same fields serve both modes, and only email is hidden
    // in login mode.
    var isRegister by remember { mutableStateOf(false) }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // While this is true the main button is disabled, so a second login or register cannot start
    // before the first one settles.
    val loading = state is AuthState.Loading

    // The effect is keyed on state, so onLoginSuccess fires once each time state becomes Success,
    // not on every recomposition. Any other state makes the effect do nothing.
    LaunchedEffect(state) { if (state is AuthState.Success) onLoginSuccess() }

    Box(modifier = Modifier.fillMaxSize().background(AuthBg), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Brarito", color = AuthAccent, fontSize = 36.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                if (isRegister) "Create your account" else "Sign in to continue",
                color = Color.White.copy(alpha = 0.7f)
            )
            Spacer(Modifier.height(24.dp))

            // One modifier is shared by every field so they all stay full width with the same 4dp
            // vertical gap.
            val fieldModifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text(if (isRegister) "Username" else "Username or Email") },
                singleLine = true,
                colors = authFieldColors(),
                modifier = fieldModifier
            )
            // The email value stays remembered after switching back to login mode, but login never
            // sends it.
            if (isRegister) {
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    label = { Text("Email") },
                    singleLine = true,
                    colors = authFieldColors(),
                    modifier = fieldModifier
                )
            }
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Password") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                colors = authFieldColors(),
                modifier = fieldModifier
            )

            (state as? AuthState.Error)?.let {
                // This shows only while state is Error, so the message disappears once the state
                // moves to Loading or is reset.
                Spacer(Modifier.height(8.dp))
                Text(it.message, color = AuthError, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(16.dp))

            // Username and email are trimmed before sending, so " user1 " goes out as "user1". The
            // password is passed as typed, spaces included.
            Button(
                onClick = {
                    if (isRegister) viewModel.register(username.trim(), email.trim(), password)
                    else viewModel.login(username.trim(), password)
                },
                enabled = !loading,
                colors = ButtonDefaults.buttonColors(containerColor = AuthAccent, disabledContainerColor = Color(0xFF4A4A5E), disabledContentColor = Color(0xFFBDBDBD)),
                modifier = Modifier.fillMaxWidth().height(50.dp)
            ) {
                // The spinner takes the label's place for the whole Loading period. The fixed 50dp
                // height keeps the button from changing size.
                if (loading) {
                    CircularProgressIndicator(color = Color.White, strokeWidth = 2.dp, modifier = Modifier.size(22.dp))
                } else {
                    Text(if (isRegister) "Register" else "Login", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(8.dp))
            // resetState runs together with the flip so that an error from the previous mode does
            // not stay on screen under the new one.
            TextButton(onClick = { isRegister = !isRegister; viewModel.resetState() }) {
                Text(
                    if (isRegister) "Already have an account? Login" else "Don't have an account? Register",
                    color = AuthAccent
                )
            }
        }
    }
}

/**
 * These are shared with the other auth screens: the background, the accent used for the title,
 * buttons and focused fields, and the error text color.
 */
internal val AuthBg = Color(0xFF0D0D1A)
internal val AuthAccent = Color(0xFF6C63FF)
internal val AuthError = Color(0xFFE53935)

/** White text fields on the dark background, accent when focused. */
@Composable
internal fun authFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Color.White,
    unfocusedTextColor = Color.White,
    focusedBorderColor = AuthAccent,
    unfocusedBorderColor = Color.White.copy(alpha = 0.3f),
    focusedLabelColor = AuthAccent,
    unfocusedLabelColor = Color.White.copy(alpha = 0.5f),
    cursorColor = AuthAccent
)
