package com.brarito.vip.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarito.vip.api.PackageInfo
import com.brarito.vip.viewmodel.DashboardViewModel
import com.brarito.vip.viewmodel.UiState

// ============================================================
// SubscriptionScreen.kt — Choose a paid subscription package
// Shows list of packages with title, price, duration
// Tapping one asks for confirmation, then subscribes
// ============================================================
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun SubscriptionScreen(viewModel: DashboardViewModel, onOpenDrawer: () -> Unit) {
    val uiState       by viewModel.state.collectAsState()
    val subscribeState by viewModel.subscribeState.collectAsState()
    var isRefreshing  by remember { mutableStateOf(false) }
    var selectedPackage by remember { mutableStateOf<PackageInfo?>(null) }
    val context = androidx.compose.ui.platform.LocalContext.current

    // Keyed on uiState, so every state change reruns this. Leaving Loading clears isRefreshing;
    // without it the pull indicator would keep spinning after the reload ends.
    LaunchedEffect(uiState) { if (uiState !is UiState.Loading) isRefreshing = false }

    // Handle subscribe result
    LaunchedEffect(subscribeState) {
        // Each result is shown once, then reset, so the next subscribe attempt gives a fresh state
        // change and its own toast, even if it ends the same way.
        when (val s = subscribeState) {
            is UiState.Success -> {
                android.widget.Toast.makeText(
                    context,
                    "Subscription activated successfully!",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                viewModel.resetSubscribeState()
                // Packages are reloaded only after a success; an error leaves the shown list as it
                // is.
                viewModel.load()   // refresh packages list
            }
            is UiState.Error -> {
                android.widget.Toast.makeText(
                    context,
                    s.message,
                    android.widget.Toast.LENGTH_LONG
                ).show()
                viewModel.resetSubscribeState()
            }
            else -> {}
        }
    }

    // Confirmation dialog
    if (selectedPackage != null) {
        // The null check above makes the !! hold. The local copy keeps the dialog and its buttons
        // on this package while selectedPackage is being cleared.
        val pkg = selectedPackage!!
        // Dismissing, Cancel and Confirm all clear selectedPackage. Confirm reads pkg.id first, so
        // only one subscribe call goes out per confirmation.
        AlertDialog(
            onDismissRequest = { selectedPackage = null },
            title = { Text("Subscribe to ${pkg.title}") },
            text  = { Text("Are you sure you want to subscribe? This will deduct $${pkg.price} from your wallet balance.") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.subscribePackage(pkg.id)
                    selectedPackage = null
                }) { Text("Confirm", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { selectedPackage = null }) {
                    Text("Cancel")
                }
            },
            containerColor = Color(0xFF1A1A2E),
            titleContentColor = Color.White,
            textContentColor = Color.White.copy(alpha = 0.8f)
        )
    }

    val lifecycleOwner = androidx.compose.ui.platform.LocalLifecycleOwner.current
    androidx.compose.runtime.DisposableEffect(lifecycleOwner) {
        // Reloads on every ON_RESUME, including the first one after the observer is added, so
        // returning to this screen refetches the packages.
        val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
                viewModel.load()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Runs when the screen leaves composition or lifecycleOwner changes, so observers never
        // pile up and trigger duplicate loads.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // isRefreshing is set before load() so the Loading branch below shows only the pull indicator,
    // not the full-screen loader.
    val refreshState = rememberPullRefreshState(isRefreshing, { isRefreshing = true; viewModel.load() })

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D1A)).pullRefresh(refreshState)) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onOpenDrawer) {
                    Icon(Icons.Default.Menu, contentDescription = "Open Drawer", tint = Color.White)
                }
                Spacer(Modifier.width(8.dp))
                Text("Subscription Plans", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }

            // During a pull refresh, Loading draws nothing here; the indicator at the end of the
            // Box is the only progress shown.
            when (val state = uiState) {
                is UiState.Loading -> { if (!isRefreshing) FullScreenLoader() }
                is UiState.Error   -> ErrorCard(state.message) { viewModel.load() }
                is UiState.Success -> {
                    val packages = state.data.packages

                    if (packages.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("No subscription plans available.", color = Color.White.copy(alpha = 0.6f))
                        }
                        // Leaves the Column content early so the empty message is not followed by
                        // an empty LazyColumn.
                        return@Column
                    }

                    LazyColumn(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {

                        // Items are addressed by index into packages, so each card reads its
                        // package from the current Success data.
                        items(packages.size) { index ->
                            val pkg = packages[index]
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFF1A1A2E)),
                                border = androidx.compose.foundation.BorderStroke(1.dp, Color(0xFF6C63FF).copy(alpha = 0.4f))
                            ) {
                                Column(modifier = Modifier.padding(16.dp)) {

                                    // 1. Title (colored textLabel)
                                    Text(
                                        text  = pkg.title,
                                        color = Color(0xFF6C63FF),
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    Spacer(Modifier.height(8.dp))

                                    // 2. Price (with discount/strikethrough semantics)
                                    if ((pkg.discount_pct ?: 0) > 0 && pkg.original_price != null) {
                                        // The struck-through original price appears only when
                                        // discount_pct is above zero (null counts as zero) and
                                        // original_price is present. For example, original_price
                                        // 10, price 8 and discount_pct 20 show a struck "$10",
                                        // then "$8" and "-20% Referral Discount applied!".
                                        // Otherwise only the plain price is shown. In "$${...}"
                                        // the first dollar sign is literal text.
                                        Text(
                                            text  = "$${pkg.original_price}",
                                            color = Color.White.copy(alpha = 0.5f),
                                            fontSize = 14.sp,
                                            textDecoration = TextDecoration.LineThrough
                                        )
                                        // Bottom alignment plus the 4.dp bottom padding on the
                                        // label keeps the small discount text near the baseline of
                                        // the large price.
                                        Row(verticalAlignment = Alignment.Bottom) {
                                            Text(
                                                text  = "$${pkg.price}",
                                                color = Color.White,
                                                fontSize = 26.sp,
                                                fontWeight = FontWeight.ExtraBold
                                            )
                                            Spacer(Modifier.width(8.dp))
                                            Text(
                                                text  = "-${pkg.discount_pct}% Referral Discount applied!",
                                                color = Color(0xFF27AE60),
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold,
                                                modifier = Modifier.padding(bottom = 4.dp)
                                            )
                                        }
                                    } else {
                                        // Standard layout: big bold white price
                                        Text(
                                            text  = "$${pkg.price}",
                                            color = Color.White,
                                            fontSize = 26.sp,
                                            fontWeight = FontWeight.ExtraBold
                                        )
                                    }

                                    // 3. Duration
                                    Text(
                                        text  = "/${pkg.duration} days",
                                        color = Color.White.copy(alpha = 0.5f),
                                        fontSize = 13.sp
                                    )
                                    Spacer(Modifier.height(8.dp))

                                    // 4. Characters (secondary details)
                                    Text(
                                        text  = "${pkg.characters} chars",
                                        color = Color(0xFFB0AEF5),
                                        fontSize = 14.sp
                                    )
                                    Spacer(Modifier.height(16.dp))

                                    // 5. Subscribe button (opens the confirmation dialog)
                                    Button(
                                        onClick = { selectedPackage = pkg },
                                        modifier = Modifier.fillMaxWidth(),
                                        shape    = RoundedCornerShape(10.dp),
                                        colors   = ButtonDefaults.buttonColors(containerColor = Color(0xFF6C63FF)),
                                        contentPadding = PaddingValues(vertical = 12.dp)
                                    ) {
                                        Text("Subscribe Now", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                    }
                                }
                            }
                        }

                        // Leaves room below the last card so it does not end flush with the screen
                        // bottom.
                        item {
                            Spacer(Modifier.height(32.dp))
                        }
                    }
                }
            }
        }
        
        // Drawn after the Column inside the Box, so the indicator sits on top of the list at the
        // top center.
        PullRefreshIndicator(
            refreshing = isRefreshing, 
            state      = refreshState,
            modifier   = Modifier.align(Alignment.TopCenter),
            backgroundColor = Color(0xFF1A1A2E),
            contentColor = Color(0xFF6C63FF)
        )
    }
}
