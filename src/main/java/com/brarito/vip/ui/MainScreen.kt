/*
 * Builds the app's main shell: a modal navigation drawer wrapped around a Scaffold whose NavHost
 * maps each Screen route to its screen composable. Two pieces of state are shared by both halves:
 * the drawer state and the NavHostController. Every hosted screen gets an onMenu callback that
 * opens the drawer. SidebarDrawer lists the routes allowed by AppConfig, highlights the one
 * matching the current back-stack entry, and on a tap navigates and then closes the drawer. Logout
 * closes the drawer before calling onLogout.
 */
package com.brarito.vip.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import com.brarito.vip.api.AppConfig
import com.brarito.vip.api.NotificationItem
import com.brarito.vip.ui.dashboard.DashboardScreen
import com.brarito.vip.ui.history.HistoryScreen
import com.brarito.vip.ui.profile.ProfileScreen
import com.brarito.vip.ui.referrals.ReferralsScreen
import com.brarito.vip.ui.tools.ToolsScreen
import com.brarito.vip.ui.tools.TtsScreen
import com.brarito.vip.ui.voiceclone.VoiceCloneScreen
import com.brarito.vip.viewmodel.DashboardViewModel
import com.brarito.vip.viewmodel.HistoryViewModel
import com.brarito.vip.viewmodel.ProfileViewModel
import com.brarito.vip.viewmodel.ReferralsViewModel
import com.brarito.vip.viewmodel.ToolsViewModel
import com.brarito.vip.viewmodel.TtsViewModel
import com.brarito.vip.viewmodel.VoiceCloneViewModel
import kotlinx.coroutines.launch

/**
 * The view models are created by the caller and passed into each destination, so every visit to a
 * route receives the same instance rather than a new one scoped to that destination.
 */
@Composable
fun MainScreen(
    appConfig: AppConfig?,
    navController: NavHostController,
    banners: List<NotificationItem>,
    dashboardViewModel: DashboardViewModel,
    historyViewModel: HistoryViewModel,
    profileViewModel: ProfileViewModel,
    toolsViewModel: ToolsViewModel,
    ttsViewModel: TtsViewModel,
    voiceCloneViewModel: VoiceCloneViewModel,
    referralsViewModel: ReferralsViewModel,
    onLogout: () -> Unit
) {
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // drawerState.open() and close() are suspend functions that animate the drawer. They must run
    // in a coroutine scope remembered across recompositions, which is why both are launched in
    // scope rather than called directly.
    val openDrawer = { scope.launch { drawerState.open() } }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            SidebarDrawer(
                appConfig = appConfig,
                navController = navController,
                closeDrawer = { scope.launch { drawerState.close() } },
                onLogout = onLogout
            )
        }
    ) {
        // The fixed container colour is the background behind every destination. The scaffold's
        // inner padding is handed to the NavHost so screen content stays clear of the scaffold's
        // insets.
        Scaffold(
            containerColor = Color(0xFF0D0D1A)
        ) { innerPadding ->
            NavHost(
                navController = navController,
                startDestination = Screen.Dashboard.route,
                modifier = Modifier.padding(innerPadding)
            ) {
                composable(Screen.Dashboard.route) { DashboardScreen(dashboardViewModel, appConfig, banners, onMenu = { openDrawer() }) }
                composable(Screen.Tts.route) { TtsScreen(ttsViewModel, onMenu = { openDrawer() }) }
                composable(Screen.VoiceClone.route) { VoiceCloneScreen(voiceCloneViewModel, onMenu = { openDrawer() }) }
                composable(Screen.History.route) { HistoryScreen(historyViewModel, onMenu = { openDrawer() }) }
                // Each tool opened from this screen leads to the Tts route, because onOpenTool
                // takes no argument and always navigates there.
                composable(Screen.Tools.route) {
                    ToolsScreen(
                        toolsViewModel,
                        onOpenTool = { navController.navigate(Screen.Tts.route) },
                        onMenu = { openDrawer() }
                    )
                }
                // All seven routes are registered here no matter what the config flags say; only
                // the drawer list in SidebarDrawer is filtered by them.
                composable(Screen.Referrals.route) { ReferralsScreen(referralsViewModel, onMenu = { openDrawer() }) }
                composable(Screen.Profile.route) { ProfileScreen(profileViewModel, onMenu = { openDrawer() }, onLogout = onLogout) }
            }
        }
    }
}

@Composable
fun SidebarDrawer(
    appConfig: AppConfig?,
    navController: NavHostController,
    closeDrawer: () -> Unit,
    onLogout: () -> Unit
) {
    // Features are shown unless the config explicitly disables them
    val items = buildList {
        add(Screen.Dashboard)
        // Comparing with != false treats a missing value as enabled. A null appConfig or a null
        // flag gives null != false, which is true, so the item is shown. Only an explicit false
        // hides it.
        if (appConfig?.enable_tts != false) add(Screen.Tts)
        if (appConfig?.enable_voice_clone != false) add(Screen.VoiceClone)
        add(Screen.History)
        add(Screen.Tools)
        add(Screen.Referrals)
        add(Screen.Profile)
    }
    // Reading the back stack as state makes the drawer recompose whenever the destination changes.
    // While there is no entry yet, the route is null and no item is selected.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    ModalDrawerSheet(
        modifier = Modifier.width(300.dp),
        drawerContainerColor = Color(0xFF1A1A2E)
    ) {
        Spacer(Modifier.height(24.dp))
        Text(
            text = "Brarito",
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White,
            modifier = Modifier.padding(horizontal = 28.dp, vertical = 16.dp)
        )
        Spacer(Modifier.height(16.dp))
        items.forEach { screen ->
            val selected = currentRoute == screen.route
            NavigationDrawerItem(
                label = { Text(screen.title) },
                selected = selected,
                onClick = {
                    navController.navigate(screen.route) {
                        // Each drawer navigation pops back to the start destination, saving the
                        // state of what it removes. For example, going Dashboard, then History,
                        // then Profile through the drawer leaves the stack as Dashboard, Profile,
                        // so Back returns to Dashboard. launchSingleTop stops a tap on the current
                        // item from stacking a duplicate, and restoreState brings back the saved
                        // state when a route is revisited.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                    closeDrawer()
                },
                icon = { Icon(screen.icon, contentDescription = screen.title) },
                modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
                colors = NavigationDrawerItemDefaults.colors(
                    selectedContainerColor = Color(0xFF6C63FF).copy(alpha = 0.15f),
                    unselectedContainerColor = Color.Transparent,
                    selectedIconColor = Color(0xFF6C63FF),
                    unselectedIconColor = Color.White.copy(alpha = 0.7f),
                    selectedTextColor = Color(0xFF6C63FF),
                    unselectedTextColor = Color.White.copy(alpha = 0.7f)
                )
            )
        }
        // The weighted spacer takes up the remaining height of the sheet's column, pushing the
        // logout item to the bottom.
        Spacer(Modifier.weight(1f))
        // Logout is never shown as selected. It closes the drawer first and then hands control to
        // onLogout, without any navigation here.
        NavigationDrawerItem(
            label = { Text("Đăng xuất") },
            selected = false,
            onClick = {
                closeDrawer()
                onLogout()
            },
            icon = { Icon(Icons.AutoMirrored.Default.ExitToApp, contentDescription = null) },
            modifier = Modifier
                .padding(NavigationDrawerItemDefaults.ItemPadding)
                .padding(bottom = 24.dp),
            colors = NavigationDrawerItemDefaults.colors(
                unselectedContainerColor = Color.Transparent,
                unselectedIconColor = Color(0xFFE74C3C),
                unselectedTextColor = Color(0xFFE74C3C)
            )
        )
    }
}
