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

class MainActivity : ComponentActivity() {

    /**
     * Deferred until first access so the Activity context is used only once onCreate is running,
     * not during construction.
     */
    private val dataStore by lazy { TokenDataStore(this) }
    private val apiService by lazy { ApiClient.create(dataStore) }

    /**
     * One factory hands the same apiService and dataStore to every view model; any class not
     * listed here throws.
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
         * Created through the factory and kept across configuration changes, so loading started
         * before a rotation is not repeated.
         */
        private val authViewModel: AuthViewModel by viewModels { factory }
        private val splashViewModel: SplashViewModel by viewModels { factory }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Handle the Splash Screen
        val splashScreen = installSplashScreen()
        // installSplashScreen must run before super.onCreate, which is why it comes first.
        super.onCreate(savedInstanceState)

        // Tell the system to keep the splash screen up until loading is done
        splashScreen.setKeepOnScreenCondition { !splashViewModel.isReady.value && splashViewModel.error.value == null }

        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    
                    val isReady by splashViewModel.isReady.collectAsState()
                    val appConfig by splashViewModel.appConfig.collectAsState()
                    val error by splashViewModel.error.collectAsState()

                    // If we encounter an error, show the blocking error screen
                    if (error != null) {
                        // The null check above guarantees a value; delegated properties do not
                        // smart-cast, hence the !!.
                        ErrorConfigScreen(message = error!!) {
                            splashViewModel.fetchConfig()
                        }
                    } else if (isReady && appConfig != null) {
                        // Kept only for this composition, so the custom splash shows again after
                        // the Activity is recreated.
                        val showSplash = remember { mutableStateOf(true) }

                        // Data is ready, show the app!
                        val configData = appConfig

                        // Initialize OneSignal
                        LaunchedEffect(configData) {
                            // Keyed on the config, so initialisation runs again only when a
                            // different config arrives; blank or missing IDs skip it.
                            val onesignalAppId = appConfig?.onesignal_app_id
                            if (!onesignalAppId.isNullOrBlank()) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    OneSignal.initWithContext(this@MainActivity, onesignalAppId)
                                }
                            }
                        }
                        
                        // Get current app version code to compare
                        val currentVersionCode = packageManager.getPackageInfo(packageName, 0).versionCode
                        val safeConfig = appConfig!!
                        // Maintenance is checked before the forced update, so it wins when both
                        // apply.
                        if (safeConfig.maintenance_mode == true) {
                            MaintenanceScreen(message = safeConfig.maintenance_message ?: "App is under maintenance.")
                        } else if (currentVersionCode < (safeConfig.force_update_version ?: 0)) {
                            // Reached when the installed code is below the threshold, e.g. 5 < 7;
                            // a null threshold becomes 0 and never triggers for non-negative
                            // codes.
                            UpdateScreen(updateUrl = safeConfig.update_url ?: "")
                        } else {
                            if (showSplash.value) {
                                CustomSplashScreen(config = appConfig!!, onDone = { showSplash.value = false })
                            } else {
                                AppNavigation(appConfig, dataStore, authViewModel, factory)
                            }
                        }
                    }
                }
            }
        }
    }
}
