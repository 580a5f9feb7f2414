package com.brarito.vip.ui.history

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the history screen.
object ComposableSingletons {
  // White menu icon for the top bar.
  internal val menuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Menu, "Menu", tint = Color.White)
  }

  // White refresh icon for the top bar.
  internal val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, "Refresh", tint = Color.White)
  }

  // Content of the download button: icon, gap, label.
  internal val downloadButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Download, "Download")
    Spacer(Modifier.width(8.dp))
    Text("Download")
  }

  // Content of the retry button.
  internal val retryButtonText: @Composable RowScope.() -> Unit = {
    Text("Retry")
  }
}
