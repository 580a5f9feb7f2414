/*
 * Holds fixed composable lambdas for labels, button contents and icons as properties of one
 * object, so each lambda is built once and the same instance is reused every time a caller passes
 * it. Labels share half-transparent white text, button texts share 16sp bold, and both icons are
 * tinted white.
 */
package com.brarito.vip.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletons {
    val currentPasswordLabel: @Composable () -> Unit = {
        Text("Current Password", color = Color.White.copy(alpha = 0.5f))
    }

    val newPasswordLabel: @Composable () -> Unit = {
        Text("New Password", color = Color.White.copy(alpha = 0.5f))
    }

    /**
     * The RowScope receiver lets this lambda fill a content slot that lays its children out in a
     * row, as button contents do.
     */
    val saveChangesButtonText: @Composable RowScope.() -> Unit = {
        Text("Save Changes", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    val whatsAppNumberLabel: @Composable () -> Unit = {
        Text("WhatsApp Number", color = Color.White.copy(alpha = 0.5f))
    }

    val updateWhatsAppButtonText: @Composable RowScope.() -> Unit = {
        Text("Update WhatsApp", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * Icon and text share one red tint, and the 8dp spacer keeps them apart; the icon has no
     * content description because the Logout text beside it already names the action.
     */
    val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Logout, null, tint = Color(0xFFE74C3C))
        Spacer(Modifier.width(8.dp))
        Text("Logout", color = Color(0xFFE74C3C), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    val menuIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Menu, "Menu", tint = Color.White)
    }

    val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, "Refresh", tint = Color.White)
    }

    val retryButtonText: @Composable RowScope.() -> Unit = {
        Text("Retry")
    }
}
