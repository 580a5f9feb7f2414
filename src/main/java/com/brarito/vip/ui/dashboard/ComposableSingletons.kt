/*
 * Supplies fixed composable lambdas for dashboard buttons and app-bar icons. Each is created once
 * as a property of a singleton, so any caller gets the same lambda instance every time. The
 * RowScope lambdas fill button content slots and lay out an icon, a spacer and a label in a row.
 * The plain lambdas fill icon slots. No state is shared, and only whatsAppIcon reads an app
 * resource.
 */
package com.brarito.vip.ui.dashboard

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brarito.vip.R

object ComposableSingletons {
  /**
   * Shows a Refresh icon, an 8 dp gap, then the label. The icon has a null content description, so
   * accessibility reads only the text.
   */
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null)
    Spacer(modifier = Modifier.width(width = 8.dp))
    Text(text = "Retry")
  }

  /**
   * White at half opacity renders the label muted against the other button texts.
   */
  internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Cancel", color = Color.White.copy(alpha = 0.5f))
  }

  /**
   * Draws the label in the fixed colour 0xFF6C63FF instead of the theme's content colour.
   */
  internal val subscribeButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Subscribe", color = Color(0xFF6C63FF))
  }

  /**
   * Uses a 15 dp icon, a 6 dp gap and 12 sp bold text, a more compact layout than the retry
   * content.
   */
  internal val subscribeNowButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Send,
      contentDescription = null,
      modifier = Modifier.size(size = 15.dp)
    )
    Spacer(modifier = Modifier.width(width = 6.dp))
    Text(text = "Subscribe Now", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * Uses the same sizes and weight as subscribeNowButtonContent, so the two buttons look alike.
   */
  internal val shareReferralButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
      imageVector = Icons.Filled.Share,
      contentDescription = null,
      modifier = Modifier.size(size = 15.dp)
    )
    Spacer(modifier = Modifier.width(width = 6.dp))
    Text(text = "Share Referral Link", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * A white tint overrides the default content colour that Icon would otherwise use.
   */
  internal val refreshIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Refresh, contentDescription = null, tint = Color.White)
  }

  internal val menuIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Filled.Menu, contentDescription = null, tint = Color.White)
  }

  /**
   * This is the only icon taken from an app drawable and the only one with a content description,
   * so accessibility announces it.
   */
  internal val whatsAppIcon: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_whatsapp),
      contentDescription = "WhatsApp",
      modifier = Modifier.size(size = 28.dp)
    )
  }
}
