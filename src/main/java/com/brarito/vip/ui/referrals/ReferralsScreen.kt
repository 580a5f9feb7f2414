package com.brarito.vip.ui.referrals

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

/**
 * Each slot lambda is a top-level val, so it is built once and the same instance is passed on
 * every recomposition.
 */
private val titleText: @Composable () -> Unit = {
    Text("My Referrals", color = Color.White, fontWeight = FontWeight.Bold)
}

/**
 * Unlike the other icons, this one sets no tint, so it takes its color from the enclosing
 * LocalContentColor.
 */
private val menuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Menu, contentDescription = "Menu")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
}

private val createReferralIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PersonAdd, contentDescription = "Create Referral", tint = Color.White)
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so these lambdas can only
 * be passed where a Row-scoped slot is expected.
 */
private val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text("Retry", color = Color.White)
}

/**
 * Color(0xFF...) is read as ARGB, so the leading FF makes the tint fully opaque.
 */
private val transferFundsIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Send, contentDescription = "Transfer Funds", tint = Color(0xFF6C63FF))
}

private val resetPasswordIcon: @Composable () -> Unit = {
    Icon(Icons.Default.LockReset, contentDescription = "Reset Password", tint = Color(0xFFFF9800))
}

private val createReferralAccountText: @Composable () -> Unit = {
    Text("Create Referral Account")
}

/**
 * Field labels use white at alpha 0.5f; the Cancel buttons use the same alpha.
 */
private val usernameLabel: @Composable () -> Unit = {
    Text("Username", color = Color.White.copy(alpha = 0.5f))
}

private val emailAddressLabel: @Composable () -> Unit = {
    Text("Email Address", color = Color.White.copy(alpha = 0.5f))
}

private val passwordLabel: @Composable () -> Unit = {
    Text("Password", color = Color.White.copy(alpha = 0.5f))
}

private val createButtonContent: @Composable RowScope.() -> Unit = {
    Text("Create", color = Color.White)
}

private val cancelFormButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = Color.White.copy(alpha = 0.5f))
}

private val amountLabel: @Composable () -> Unit = {
    Text("Amount ($)", color = Color.White.copy(alpha = 0.5f))
}

private val transferButtonContent: @Composable RowScope.() -> Unit = {
    Text("Transfer", color = Color.White)
}

private val cancelTransferButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = Color.White.copy(alpha = 0.5f))
}

private val resetPasswordText: @Composable () -> Unit = {
    Text("Reset Password")
}

private val newPasswordLabel: @Composable () -> Unit = {
    Text("New Password", color = Color.White.copy(alpha = 0.5f))
}

private val resetButtonContent: @Composable RowScope.() -> Unit = {
    Text("Reset", color = Color.White)
}

private val cancelResetButtonContent: @Composable RowScope.() -> Unit = {
    Text("Cancel", color = Color.White.copy(alpha = 0.5f))
}
