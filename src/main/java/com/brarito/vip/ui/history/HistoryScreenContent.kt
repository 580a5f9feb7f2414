/*
 * Shows the user's TTS task history from HistoryViewModel's state flow, under a top bar with menu
 * and refresh buttons. On success the list starts with a stats card. After it comes either an
 * empty-list notice or one card per task, built through the HistoryContent helpers and keyed from
 * task ids. Each task card colors its status, shows a progress bar for unfinished tasks and offers
 * Download for a completed task with a file link. The loader comes from the dashboard screen, and
 * the icons and button labels come from this package's ComposableSingletons.
 */
package com.brarito.vip.ui.history

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarito.vip.api.TaskStats
import com.brarito.vip.viewmodel.HistoryViewModel
import com.brarito.vip.viewmodel.UiState
import com.brarito.vip.api.TaskItem as Task
import com.brarito.vip.ui.history.ComposableSingletons as S
import com.brarito.vip.ui.dashboard.FullScreenLoader

/**
 * These repeat the dashboard's values because that file's colors are private to it.
 */
private val Accent = Color(0xFF6C63FF)
private val CardBg = Color(0xFF1A1A2E)

/** The user's TTS tasks with their stats; Refresh and Retry call load(). */
@Composable
fun HistoryScreen(viewModel: HistoryViewModel, onMenu: () -> Unit) {
    val state by viewModel.state.collectAsState()
    Column(Modifier.fillMaxSize().background(Color(0xFF0D0D1A))) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenu, content = S.menuIcon)
            Spacer(Modifier.width(8.dp))
            Text("History", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            IconButton(onClick = { viewModel.load() }, content = S.refreshIcon)
        }
        // Loading reuses the dashboard's loader. Error shows the message and a Retry button that
        // calls load again.
        when (val s = state) {
            is UiState.Loading -> FullScreenLoader()
            is UiState.Error -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(s.message, color = Color(0xFFE74C3C))
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = { viewModel.load() },
                    colors = ButtonDefaults.buttonColors(containerColor = Accent),
                    content = S.retryButtonText
                )
            }
            is UiState.Success -> {
                val tasks = s.data.tasks
                // This is built from a lambda that casts each item to Task and reads its id,
                // together with the task list, and supplies the list keys below.
                val keyOf = HistoryContentKey({ (it as Task).id }, tasks)
                LazyColumn(
                    Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The stats card is always the first item, even when there are no tasks.
                    item { StatsCard(s.data.stats) }
                    // The notice appears only for an empty list, and items then adds zero rows.
                    if (tasks.isEmpty()) item { Text("No tasks yet.", color = Color.White.copy(alpha = 0.6f)) }
                    // The row is called directly: invoked by Compose as a lambda it would fail.
                    items(
                        tasks.size,
                        key = { keyOf(it)!! },
                        contentType = HistoryContentContentType(HistoryContentDefaultContentType, tasks)
                    ) { i -> HistoryContentItem(tasks)(this, i) }
                    // This adds bottom room after the last task card.
                    item { Spacer(Modifier.height(24.dp)) }
                }
            }
        }
    }
}

/**
 * Four columns are spread across the card by SpaceBetween, each colored like the matching task
 * status.
 */
@Composable
private fun StatsCard(stats: TaskStats) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg)
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            Stat("Total", stats.total, Color.White)
            Stat("Completed", stats.completed, Color(0xFF27AE60))
            Stat("Failed", stats.failed, Color(0xFFE74C3C))
            Stat("Pending", stats.pending, Color(0xFFF39C12))
        }
    }
}

@Composable
private fun Stat(label: String, value: Int, color: Color) {
    // mergeDescendants makes the value and the label one accessibility node, so they are announced
    // together.
    Column(Modifier.semantics(mergeDescendants = true) {}, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$value", color = color, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp)
    }
}

/** One task; a completed one with a file link offers Download (opens cdn_file). */
@Composable
fun TaskItem(task: Task) {
    val context = LocalContext.current
    // Only "completed" and "failed" get their own colors. Any other status, such as "pending",
    // gets the orange used for Pending in the stats card.
    val statusColor = when (task.status) {
        "completed" -> Color(0xFF27AE60)
        "failed" -> Color(0xFFE74C3C)
        else -> Color(0xFFF39C12)
    }
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg)
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("Task #${task.id}", color = Color.White, fontWeight = FontWeight.Bold)
                // Only the first character is uppercased, so "completed" shows as "Completed".
                Text(task.status.replaceFirstChar { it.uppercase() }, color = statusColor, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(6.dp))
            Text("Length: ${task.text_length} chars", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
            Text("Characters deducted: ${task.characters_deducted}", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
            Text("Progress: ${task.progress}%", color = Color.White.copy(alpha = 0.8f), fontSize = 13.sp)
            // Only unfinished tasks get a bar. The percentage is scaled to the 0..1 range, so 45
            // becomes 0.45.
            if (task.status != "completed" && task.status != "failed") {
                Spacer(Modifier.height(4.dp))
                LinearProgressIndicator(
                    progress = { task.progress / 100f },
                    modifier = Modifier.fillMaxWidth(),
                    color = Accent
                )
            }
            Text(task.created_at, color = Color.White.copy(alpha = 0.5f), fontSize = 12.sp)
            // A completed task with a blank cdn_file shows no button. Otherwise the link is opened
            // with ACTION_VIEW by whichever app handles it.
            if (task.status == "completed" && task.cdn_file.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(task.cdn_file))) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Accent),
                    content = S.downloadButtonContent
                )
            }
        }
    }
}
