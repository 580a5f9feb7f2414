/*
 * Guides a new account through WhatsApp verification, driven by VerifyViewModel's state flow.
 * Generate Code asks the view model for a code. The code card then offers to open WhatsApp with
 * that code as the message. Check Status asks the view model for the status and also calls
 * onRefresh. A remembered copy of the last code keeps the card visible once the state moves on,
 * and the area below the buttons shows a spinner, an error or a verified notice.
 */
package com.brarito.vip.ui.auth

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarito.vip.viewmodel.VerifyState
import com.brarito.vip.viewmodel.VerifyViewModel
import java.net.URLEncoder

/**
 * WhatsApp verification of a new account: generate a code, send it to [whatsappNumber], check the
 * status. The last generated code stays shown after an error so it can be sent again.
 */
@Composable
fun VerifyScreen(viewModel: VerifyViewModel, whatsappNumber: String, onRefresh: () -> Unit, onLogout: () -> Unit) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // This uses plain remember and starts null, so the code card stays hidden until a code has
    // been generated.
    var lastCode by remember { mutableStateOf<String?>(null) }
    // The effect copies each new code once the state reports it. States other than CodeGenerated
    // leave lastCode untouched.
    LaunchedEffect(state) { (state as? VerifyState.CodeGenerated)?.let { lastCode = it.code } }
    // The state's own code is read first because the effect above runs after composition. On the
    // frame where CodeGenerated first appears, lastCode still holds null or the previous code.
    // Example: CodeGenerated("X") with lastCode null gives "X", and a following Error state gives
    // lastCode, which is now "X".
    val code = (state as? VerifyState.CodeGenerated)?.code ?: lastCode
    val accentButton = ButtonDefaults.buttonColors(containerColor = AuthAccent)

    Box(modifier = Modifier.fillMaxSize().background(AuthBg), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Verify Your Account", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Text(
                "Your account must be verified on WhatsApp. Generate a code, send it to us on WhatsApp, then check the status.",
                color = Color.White.copy(alpha = 0.7f),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            // This can be pressed at any time, and each new CodeGenerated replaces both the shown
            // code and lastCode.
            Button(onClick = { viewModel.generateOtp() }, colors = accentButton, modifier = Modifier.fillMaxWidth()) {
                Text("Generate Code")
            }

            // The smart cast to String works because code is a local val.
            if (code != null) {
                Spacer(Modifier.height(16.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A2E))
                ) {
                    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Your code", color = Color.White.copy(alpha = 0.6f))
                        Text(code, color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 4.sp)
                        Spacer(Modifier.height(12.dp))
                        // Non-digits are stripped from whatsappNumber, so "+1 234-56" becomes
                        // "123456" in the link path. The code is URL-encoded as the text
                        // parameter, so spaces or symbols in it survive the link.
                        Button(
                            onClick = {
                                val url = "https://wa.me/" + whatsappNumber.filter { it.isDigit() } +
                                    "?text=" + URLEncoder.encode(code, "UTF-8")
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366))
                        ) { Text("Send via WhatsApp") }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            // One tap runs both calls, checkStatus first and then onRefresh.
            Button(
                onClick = { viewModel.checkStatus(); onRefresh() },
                colors = accentButton,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Check Status") }

            // Only Loading, Error and Verified add anything here. Any other state adds nothing,
            // including CodeGenerated, whose code the card already shows.
            when (val s = state) {
                is VerifyState.Loading -> { Spacer(Modifier.height(16.dp)); CircularProgressIndicator(color = AuthAccent) }
                is VerifyState.Error -> { Spacer(Modifier.height(16.dp)); Text(s.message, color = AuthError, textAlign = TextAlign.Center) }
                is VerifyState.Verified -> { Spacer(Modifier.height(16.dp)); Text("Verified!", color = Color(0xFF27AE60), fontWeight = FontWeight.Bold) }
                else -> {}
            }

            Spacer(Modifier.height(16.dp))
            // onLogout is passed straight through, so this screen only supplies the button.
            TextButton(onClick = onLogout) { Text("Logout", color = Color.White.copy(alpha = 0.7f)) }
        }
    }
}
