/*
 * Holds fixed composable lambdas for the screen's slots as values in one object: icons, button
 * labels, a placeholder and a plan notice. None takes arguments or reads state, so each draws the
 * same content on every call and the same instance can be passed each time. The RowScope lambdas
 * fit button-style content slots, the ColumnScope one needs a column receiver, and the rest take
 * no receiver.
 */
package com.brarito.vip.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsTtsScreen {

    internal val menuIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Menu, contentDescription = "Menu", tint = Color.White)
    }

    internal val retryButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Retry")
    }

    /**
     * The empty body draws nothing, so passing it fills the slot with no content.
     */
    internal val noDivider: @Composable () -> Unit = {
    }

    internal val scriptPlaceholder: @Composable () -> Unit = {
        Text(text = "Type or paste your script here...", color = Color.Gray)
    }

    internal val generateVoiceButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Generate Voice", fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The padding is applied to the Row inside whatever column invokes this lambda, so the 12.dp
     * inset surrounds only the icon and text.
     */
    internal val freeTrialNotice: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(all = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = Icons.Filled.Info, contentDescription = "Info", tint = Color(0xFFE74C3C))
            // This gap keeps the icon and the message 12.dp apart along the row.
            Spacer(
                modifier = Modifier.width(12.dp)
            )
            // No maxLines is set, so the long message wraps. The 18.sp line height gives the
            // wrapped 13.sp lines extra spacing.
            Text(
                text = "You are currently on a Free Trial plan. Upgrade your subscription to increase your per-request character limits!",
                color = Color.White,
                fontSize = 13.sp,
                lineHeight = 18.sp
            )
        }
    }

    /**
     * The Icon sets no tint, so it takes the current content color from its surroundings.
     */
    internal val downloadButtonContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Download, contentDescription = "Download")
        Spacer(
            modifier = Modifier.width(8.dp)
        )
        Text(text = "Download")
    }

    internal val generateAnotherButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "Generate Another")
    }
}
