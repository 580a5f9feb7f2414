/*
 * Defines the closed set of drawer destinations, each pairing a route string with the title and
 * icon its entry displays. Being a sealed class whose subclasses are all objects, the list of
 * screens is fixed and each destination exists as one shared instance.
 */
package com.brarito.vip.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The drawer's routes, each with the title and icon that its entry shows.
 */
sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    /**
     * Each route string differs from the others, so a route names exactly one of these objects,
     * and a when over Screen can be exhaustive.
     */
    object Dashboard : Screen("dashboard", "Dashboard", Icons.Default.Dashboard)
    object Tts : Screen("tts", "Text to Speech", Icons.Default.RecordVoiceOver)
    object VoiceClone : Screen("voice_clone", "Voice Clone", Icons.Default.Mic)
    object History : Screen("history", "History", Icons.Default.History)
    object Tools : Screen("tools", "Tools", Icons.Default.Build)
    object Referrals : Screen("referrals", "Referrals", Icons.Default.Group)
    object Profile : Screen("profile", "Profile", Icons.Default.Person)
}
