/*
 * Gates the app's Compose UI behind a remotely fetched configuration. The activity keeps the
 * system splash up until SplashViewModel reports readiness or an error. It then picks one screen
 * in order: an error screen with retry, a maintenance screen, a forced-update screen, a two-second
 * custom splash, and finally AppNavigation. One lazily built TokenDataStore and ApiService are
 * shared by every view model the factory creates. AppNavigation switches between login,
 * verification and MainScreen from stored values. NotificationHandler fetches the user's
 * notifications and splits them into a toast, banners for MainScreen, and a queue of popup
 * dialogs.
 */
package com.brarito.vip

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.onesignal.OneSignal
import com.brarito.vip.api.ApiClient
import com.brarito.vip.data.TokenDataStore
import com.brarito.vip.viewmodel.AuthViewModel
import com.brarito.vip.viewmodel.DashboardViewModel
import com.brarito.vip.viewmodel.HistoryViewModel
import com.brarito.vip.viewmodel.ProfileViewModel
import com.brarito.vip.viewmodel.ReferralsViewModel
import com.brarito.vip.viewmodel.SplashViewModel
import com.brarito.vip.viewmodel.ToolsViewModel
import com.brarito.vip.viewmodel.TtsViewModel
import com.brarito.vip.viewmodel.VerifyViewModel
import com.brarito.vip.viewmodel.VoiceCloneViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.map
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import coil.compose.AsyncImage
import com.brarito.vip.api.ApiService
import com.brarito.vip.api.AppConfig
import com.brarito.vip.api.NotificationItem
import com.brarito.vip.ui.MainScreen
import com.brarito.vip.ui.auth.LoginScreen
import com.brarito.vip.ui.auth.VerifyScreen
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {

    /**
     * Built on first access rather than during construction; apiService and every view model from
     * the factory share this one instance.
     */
    private val dataStore by lazy { TokenDataStore(this) }
    private val apiService by lazy { ApiClient.create(dataStore) }

    /**
     * Branches are tried top to bottom and the first class that is assignable to the requested
     * class wins. Each gets the shared apiService, plus dataStore where its constructor takes one.
     * Any other class throws, and the unchecked cast holds because each branch builds the class it
     * matched.
     */
    private val factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return when {
                modelClass.isAssignableFrom(SplashViewModel::class.java) -> SplashViewModel(apiService, dataStore) as T
                modelClass.isAssignableFrom(AuthViewModel::class.java) -> AuthViewModel(apiService, dataStore) as T
                modelClass.isAssignableFrom(DashboardViewModel::class.java) -> DashboardViewModel(apiService, dataStore) as T
                modelClass.isAssignableFrom(HistoryViewModel::class.java) -> HistoryViewModel(apiService) as T
                modelClass.isAssignableFrom(ProfileViewModel::class.java) -> ProfileViewModel(apiService, dataStore) as T
                modelClass.isAssignableFrom(ToolsViewModel::class.java) -> ToolsViewModel(apiService) as T
                modelClass.isAssignableFrom(TtsViewModel::class.java) -> TtsViewModel(apiService) as T
                modelClass.isAssignableFrom(VoiceCloneViewModel::class.java) -> VoiceCloneViewModel(apiService) as T
                modelClass.isAssignableFrom(ReferralsViewModel::class.java) -> ReferralsViewModel(apiService) as T
                modelClass.isAssignableFrom(VerifyViewModel::class.java) -> VerifyViewModel(apiService, dataStore) as T
                else -> throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
        /**
         * Scoped to the activity through viewModels, so they outlive configuration changes; the
         * same authViewModel is handed to AppNavigation for login and logout.
         */
        private val authViewModel: AuthViewModel by viewModels { factory }
        private val splashViewModel: SplashViewModel by viewModels { factory }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Handle the Splash Screen
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // Tell the system to keep the splash screen up until loading is done
        splashScreen.setKeepOnScreenCondition { !splashViewModel.isReady.value && splashViewModel.error.value == null }

        // The keep condition above reads the StateFlow values directly, so the system splash is
        // released as soon as isReady turns true or an error appears.
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    
                    // Each collected flow recomposes this surface when it changes; while the
                    // config is neither ready nor failed, neither branch below runs and the
                    // surface stays empty.
                    val isReady by splashViewModel.isReady.collectAsState()
                    val appConfig by splashViewModel.appConfig.collectAsState()
                    val error by splashViewModel.error.collectAsState()

                    // If we encounter an error, show the blocking error screen
                    if (error != null) {
                        // The !! cannot throw, because this branch is only entered when error is
                        // non-null in this composition; Retry just calls fetchConfig again.
                        ErrorConfigScreen(message = error!!) {
                            splashViewModel.fetchConfig()
                        }
                    } else if (isReady && appConfig != null) {
                        // Remembered, so the custom splash shows once each time this ready branch
                        // enters composition; setting it to false swaps in AppNavigation.
                        val showSplash = remember { mutableStateOf(true) }

                        // Data is ready, show the app!
                        // Initialize OneSignal
                        LaunchedEffect(appConfig) {
                            // The effect is keyed on appConfig and reruns when a new config
                            // arrives, while a null or blank id skips initialisation. The init
                            // runs in a fresh IO scope that is not tied to this effect.
                            val onesignalAppId = appConfig?.onesignal_app_id
                            if (!onesignalAppId.isNullOrBlank()) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    OneSignal.initWithContext(this@MainActivity, onesignalAppId)
                                }
                            }
                        }
                        
                        // Get current app version code to compare
                        val currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                        // Maintenance is checked before the version gate, so a maintenance flag
                        // hides any update screen. A missing force_update_version becomes 0, which
                        // no installed version code is below. Example: versionCode 12 with
                        // force_update_version 15 gives 12 < 15, so UpdateScreen is shown.
                        val safeConfig = appConfig!!
                        if (safeConfig.maintenance_mode == true) {
                            MaintenanceScreen(message = safeConfig.maintenance_message ?: "App is under maintenance.")
                        } else if (currentVersionCode < (safeConfig.force_update_version ?: 0)) {
                            // A missing update_url reaches the intent as an empty string.
                            UpdateScreen(updateUrl = safeConfig.update_url ?: "")
                        } else {
                            if (showSplash.value) {
                                CustomSplashScreen(appConfig = safeConfig, onTimeout = { showSplash.value = false })
                            } else {
                                // The nullable delegate is passed on even though it is non-null
                                // here; AppNavigation still accepts null and falls back on its own
                                // defaults.
                                AppNavigation(appConfig, dataStore, authViewModel, factory)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the message with a Retry button; the caller decides what retry does and when this screen
 * is replaced.
 */
@Composable
fun ErrorConfigScreen(message: String, onRetry: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D1A)), contentAlignment = Alignment.Center) {
        Column(modifier = Modifier.padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = message, color = Color.White, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(16.dp))
            Button(onClick = onRetry) {
                Text("Retry")
            }
        }
    }
}

/**
 * Shows a fixed heading above the server message and offers no action or way past it.
 */
@Composable
fun MaintenanceScreen(message: String) {
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D1A)), contentAlignment = Alignment.Center) {
        Column(modifier = Modifier.padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "Maintenance Mode",
                color = Color(0xFFF39C12),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = message, color = Color.White, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Blocks the app; its one button hands updateUrl to whichever activity handles ACTION_VIEW for
 * that URI.
 */
@Composable
fun UpdateScreen(updateUrl: String) {
    val context = LocalContext.current
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D1A)), contentAlignment = Alignment.Center) {
        Column(modifier = Modifier.padding(32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = "Update Required",
                color = Color(0xFF6C63FF),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = "A new version of this app is available. Please update to continue.", color = Color.White, textAlign = TextAlign.Center)
            Spacer(modifier = Modifier.height(24.dp))
            Button(onClick = {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
                context.startActivity(intent)
            }) {
                Text("Update Now")
            }
        }
    }
}

/**
 * Chooses the screen purely from stored values: a null or blank token shows LoginScreen, and
 * otherwise isVerified picks between a blank placeholder, VerifyScreen and MainScreen. The
 * onLoginSuccess and onRefresh callbacks are empty, so moving past login or verification happens
 * only when token or isVerified change in tokenStore.
 */
@Composable
fun AppNavigation(
    appConfig: AppConfig?,
    tokenStore: TokenDataStore,
    authViewModel: AuthViewModel,
    factory: ViewModelProvider.Factory
) {
    // Starting from null means the first frame shows LoginScreen until the stored token has been
    // read.
    val token = tokenStore.token.collectAsState(initial = null)

    if (!token.value.isNullOrBlank()) {
        // Obtained outside any navigation graph, so they come from the enclosing owner's store and
        // are shared by every screen MainScreen shows, each built by the shared factory.
        val dashboardViewModel = viewModel<DashboardViewModel>(factory = factory)
        val historyViewModel = viewModel<HistoryViewModel>(factory = factory)
        val profileViewModel = viewModel<ProfileViewModel>(factory = factory)
        val toolsViewModel = viewModel<ToolsViewModel>(factory = factory)
        val ttsViewModel = viewModel<TtsViewModel>(factory = factory)
        val voiceCloneViewModel = viewModel<VoiceCloneViewModel>(factory = factory)
        val referralsViewModel = viewModel<ReferralsViewModel>(factory = factory)
        val verifyViewModel = viewModel<VerifyViewModel>(factory = factory)

        // Starting from null shows the blank box below until the stored flag is read, so a
        // verified user never briefly sees VerifyScreen.
        val isVerifiedNullable = tokenStore.isVerified.collectAsState(initial = null)
        val isVerified = isVerifiedNullable.value

        when (isVerified) {
            null -> Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D1A)))
            false -> {
                VerifyScreen(
                    viewModel = verifyViewModel,
                    whatsappNumber = appConfig?.whatsapp_number ?: "+1234567890",
                    onRefresh = {},
                    onLogout = { authViewModel.logout() }
                )
            }
            true -> {
                // The back stack is observed as state, so currentRoute recomposes with each
                // navigation and is passed to NotificationHandler.
                val navController = rememberNavController()
                val navBackStackEntry = navController.currentBackStackEntryAsState()
                val currentRoute = navBackStackEntry.value?.destination?.route

                // Held here because MainScreen and NotificationHandler are siblings: the handler
                // fills it through its callback and MainScreen reads it.
                val banners = remember { mutableStateOf(emptyList<NotificationItem>()) }

                // NotificationHandler is drawn after MainScreen in the same Box, so its toast card
                // and dialog layer over the main content.
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // A separate ApiService built from the same token store; only notification
                    // calls use it.
                    val apiService = ApiClient.create(tokenStore)
                    MainScreen(
                        appConfig = appConfig,
                        navController = navController,
                        banners = banners.value,
                        dashboardViewModel = dashboardViewModel,
                        historyViewModel = historyViewModel,
                        profileViewModel = profileViewModel,
                        toolsViewModel = toolsViewModel,
                        ttsViewModel = ttsViewModel,
                        voiceCloneViewModel = voiceCloneViewModel,
                        referralsViewModel = referralsViewModel,
                        onLogout = { authViewModel.logout() }
                    )

                    // Handle Notifications
                    NotificationHandler(
                        apiService = apiService,
                        tokenStore = tokenStore,
                        currentRoute = currentRoute,
                        onBannersUpdated = { newBanners -> banners.value = newBanners }
                    )
                }
            }
        }
    } else {
        // Shown for a missing or blank token. Leaving it depends on the token flow changing, not
        // on onLoginSuccess.
        LoginScreen(
            viewModel = authViewModel,
            onLoginSuccess = { }
        )
    }
}

/**
 * The Unit-keyed effect starts once when this enters composition and calls onTimeout after 2000
 * ms. A non-blank splash_logo_url shows a 150 dp image; otherwise the app name or a fixed fallback
 * is shown as text.
 */
@Composable
fun CustomSplashScreen(appConfig: AppConfig, onTimeout: () -> Unit) {
    LaunchedEffect(Unit) {
        delay(2000)
        onTimeout()
    }
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0D0D1A)), contentAlignment = Alignment.Center) {
        // A null or blank logo URL falls back to the app name, then to "Brarito".
        if (!appConfig.splash_logo_url.isNullOrBlank()) {
            AsyncImage(
                model = appConfig.splash_logo_url,
                contentDescription = "App Logo",
                modifier = Modifier.size(150.dp)
            )
        } else {
            Text(
                text = appConfig.app_name ?: "Brarito",
                color = Color(0xFF6C63FF),
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Only "error" and "success" are recognised; null or any other style gets the default accent, so
 * an unknown value still renders.
 */
internal fun getThemeColor(style: String?): Color {
    return when (style) {
        "error" -> Color(0xFFE53935)
        "success" -> Color(0xFF43A047)
        else -> Color(0xFF6C63FF)
    }
}

/**
 * Fetches notifications each time the user id changes to a positive value. It shows the last
 * "notification" item as a bottom toast for 30 seconds and reports banners upward. Popups are
 * shown one at a time as a dialog that only OK can close.
 */
@Composable
fun NotificationHandler(
    apiService: ApiService,
    tokenStore: TokenDataStore,
    currentRoute: String?,
    onBannersUpdated: (List<NotificationItem>) -> Unit
) {
    // Remembered per tokenStore, so collectAsState keeps the same mapped flow across
    // recompositions. Null ids map to 0 and the initial value is 0, so with no stored id nothing
    // is fetched.
    val userIdState = remember(tokenStore) { tokenStore.userId.map { it ?: 0 } }.collectAsState(initial = 0)
    val userId by userIdState

    // Holds popups in response order; only the head is displayed, and removing it reveals the
    // next.
    val notificationsQueue = remember { mutableStateOf(emptyList<NotificationItem>()) }
    val activeToast = remember { mutableStateOf<NotificationItem?>(null) }

    // Keyed on userId, so a new id cancels any fetch still running for the old one and starts
    // again.
    LaunchedEffect(userId) {
        if (userId > 0) {
            try {
                val response = apiService.getNotifications(userId)
                if (response.success && !response.data.isNullOrEmpty()) {
                    val popups = mutableListOf<NotificationItem>()
                    val banners = mutableListOf<NotificationItem>()

                    // activeToast is overwritten for each "notification" item, so only the last
                    // one in the response is shown; items with any other news_type are dropped.
                    response.data.forEach { item ->
                        when (item.news_type) {
                            "notification" -> activeToast.value = item
                            "banner" -> banners.add(item)
                            "popup" -> popups.add(item)
                        }
                    }

                    // Both lists replace earlier ones wholesale, but only on a successful
                    // non-empty response; a failure or empty data leaves the previous popups and
                    // banners in place.
                    notificationsQueue.value = popups
                    onBannersUpdated(banners)
                }
            } catch (e: Exception) {
                // Ignore silent failures for news fetching
            }
        }
    }

    // Auto-hide toasts
    activeToast.value?.let { toast ->
        LaunchedEffect(toast.id) {
            // Keyed on the toast id, so a newer toast cancels this effect and gets its own full 30
            // seconds. The read-marking call runs in GlobalScope and is not cancelled with the
            // effect; it receives the State so it can read the id current at call time.
            GlobalScope.launch(Dispatchers.IO) { markNotificationReadForToast(apiService, toast, userIdState) }
            delay(30000) // 30 seconds
            // Clearing the toast removes the card below; it is reached only if no newer toast has
            // changed the key first.
            activeToast.value = null
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            val bgColor = getThemeColor(toast.news_style)
            // Aligned to the bottom of a full-size box with 80 dp of bottom padding and 95%
            // opacity.
            Card(
                modifier = Modifier.align(Alignment.BottomCenter).padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 80.dp).fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = bgColor.copy(alpha = 0.95f)),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp).fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(text = toast.news_title, color = Color.White, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(text = toast.news_content, color = Color.White, fontSize = 14.sp)
                }
            }
        }
    }

    // Empty onDismissRequest means back presses and outside taps leave the dialog up. Tapping OK
    // removes every queued item with this id and marks it read in GlobalScope, which recomposes to
    // the next popup or to none.
    val pendingPopup = notificationsQueue.value.firstOrNull()
    if (pendingPopup != null) {
        val themeColor = getThemeColor(pendingPopup.news_style)
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                TextButton(
                    onClick = {
                        notificationsQueue.value = notificationsQueue.value.filter { it.id != pendingPopup.id }
                        GlobalScope.launch(Dispatchers.IO) { markNotificationReadForPopup(apiService, pendingPopup, userIdState) }
                    }
                ) {
                    Text("OK", color = themeColor, fontWeight = FontWeight.Bold)
                }
            },
            title = { Text(text = pendingPopup.news_title) },
            text = { Text(text = pendingPopup.news_content) },
            containerColor = Color(0xFF1A1A2E),
            titleContentColor = themeColor,
            textContentColor = Color.White
        )
    }
}
