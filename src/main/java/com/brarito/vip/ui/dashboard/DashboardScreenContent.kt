package com.brarito.vip.ui.dashboard

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.brarito.vip.api.AppConfig
import com.brarito.vip.api.NotificationItem
import com.brarito.vip.api.PackageInfo
import com.brarito.vip.getThemeColor
import com.brarito.vip.viewmodel.DashboardViewModel
import com.brarito.vip.viewmodel.UiState
import com.brarito.vip.ui.dashboard.ComposableSingletons as S

private val Bg = Color(0xFF0D0D1A)
private val CardBg = Color(0xFF1A1A2E)
private val Accent = Color(0xFF6C63FF)
private val Dim = Color.White.copy(alpha = 0.6f)

/** Dashboard: user, balance, subscription, stats, banners, packages and referral; reloads on resume. */
@Composable
fun DashboardScreen(viewModel: DashboardViewModel, appConfig: AppConfig?, banners: List<NotificationItem>, onMenu: () -> Unit) {
    val uiState by viewModel.state.collectAsState()
    val subscribeState by viewModel.subscribeState.collectAsState()
    val context = LocalContext.current
    var selected by remember { mutableStateOf<PackageInfo?>(null) }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_RESUME) viewModel.load() }
        lifecycleOwner.lifecycle.addObserver(observer)
        ObserverDisposable(lifecycleOwner, observer)
    }

    // Each result is shown once, then reset; the view model itself reloads after a success.
    LaunchedEffect(subscribeState) {
        val msg = when (val s = subscribeState) {
            is UiState.Success -> "Subscription activated successfully!"
            is UiState.Error -> s.message
            else -> return@LaunchedEffect
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        viewModel.resetSubscribeState()
    }

    selected?.let { pkg ->
        AlertDialog(
            onDismissRequest = { selected = null },
            title = { Text("Subscribe to ${pkg.title}") },
            text = { Text("This will deduct $${pkg.price} from your balance.") },
            confirmButton = {
                TextButton(onClick = { selected = null; viewModel.subscribePackage(pkg.id) }, content = S.subscribeButtonText)
            },
            dismissButton = { TextButton(onClick = { selected = null }, content = S.cancelButtonText) },
            containerColor = CardBg,
            titleContentColor = Color.White,
            textContentColor = Color.White.copy(alpha = 0.8f)
        )
    }

    Column(Modifier.fillMaxSize().background(Bg)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenu, modifier = Modifier.semantics { contentDescription = "Menu" }, content = S.menuIcon)
            Text("Dashboard", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            val digits = appConfig?.whatsapp_number.orEmpty().filter { it.isDigit() }
            if (digits.isNotEmpty()) {
                IconButton(onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits")))
                }, colors = IconButtonDefaults.iconButtonColors(contentColor = Color(0xFF25D366)), content = S.whatsAppIcon)
            }
            IconButton(onClick = { viewModel.load() }, modifier = Modifier.semantics { contentDescription = "Refresh" }, content = S.refreshIcon)
        }
        when (val s = uiState) {
            is UiState.Loading -> FullScreenLoader()
            is UiState.Error -> ErrorCard(s.message) { viewModel.load() }
            is UiState.Success -> {
                val d = s.data
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(banners.size) { i ->
                        val b = banners[i]
                        Section(getThemeColor(b.news_style)) {
                            Text(b.news_title, color = Color.White, fontWeight = FontWeight.Bold)
                            Text(b.news_content, color = Color.White.copy(alpha = 0.9f), fontSize = 14.sp)
                        }
                    }
                    item {
                        Section {
                            Text(d.user.username, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            Text("Balance", color = Dim, fontSize = 13.sp)
                            Text("$${d.user.balance}", color = Accent, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }
                    item {
                        val sub = d.subscription
                        Section {
                            Text(sub.title, color = Accent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text("Used: ${sub.used} chars", color = Color.White)
                            Text("Remaining: ${sub.remaining} chars", color = Color.White)
                            sub.expires_at?.let { Text("Expires: $it", color = Dim, fontSize = 13.sp) }
                        }
                    }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Stat("Total", d.stats.total, Modifier.weight(1f))
                            Stat("Completed", d.stats.completed, Modifier.weight(1f))
                            Stat("Failed", d.stats.failed, Modifier.weight(1f))
                            Stat("Pending", d.stats.pending, Modifier.weight(1f))
                        }
                    }
                    d.referral?.let { ref ->
                        item {
                            Section {
                                Text("Referral", color = Accent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                Text(ref.link, color = Color.White, fontSize = 13.sp)
                                Text("Referrals: ${ref.total_referrals} (paid ${ref.paid_referrals})", color = Dim, fontSize = 13.sp)
                                Text("Discount: ${ref.discount_pct}%", color = Dim, fontSize = 13.sp)
                                Spacer(Modifier.height(8.dp))
                                Button(
                                    onClick = {
                                        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, ref.link)
                                        context.startActivity(Intent.createChooser(send, "Share Referral Link"))
                                    },
                                    colors = ButtonDefaults.buttonColors(containerColor = Accent),
                                    content = S.shareReferralButtonContent
                                )
                            }
                        }
                    }
                    item { Text("Packages", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                    items(d.packages.size) { i ->
                        val pkg = d.packages[i]
                        Section {
                            Text(pkg.title, color = Accent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text("$${pkg.price}", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                            Text("${pkg.characters} chars · ${pkg.duration} days", color = Dim, fontSize = 13.sp)
                            Spacer(Modifier.height(8.dp))
                            Button(
                                onClick = { selected = pkg },
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = Accent),
                                content = S.subscribeNowButtonContent
                            )
                        }
                    }
                    item { Spacer(Modifier.height(24.dp)) }
                }
            }
        }
    }
}

@Composable
private fun Section(color: Color = CardBg, content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = color)
    ) { Column(Modifier.padding(16.dp)) { content() } }
}

@Composable
private fun Stat(label: String, value: Int, modifier: Modifier) {
    Card(modifier, shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = CardBg)) {
        Column(Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("$value", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(label, color = Dim, fontSize = 11.sp)
        }
    }
}

/** A centered progress indicator filling the available space. */
@Composable
fun FullScreenLoader() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Accent) }
}

/** A card with the error message and a Retry button. */
@Composable
fun ErrorCard(message: String, onRetry: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg)
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, color = Color.White)
            Spacer(Modifier.height(12.dp))
            Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = Accent), content = S.retryButtonContent)
        }
    }
}
