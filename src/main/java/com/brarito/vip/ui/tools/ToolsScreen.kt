/*
 * Shows the tools catalogue from a ToolsViewModel by collecting its UiState and showing a loader,
 * an error card with retry, or the loaded data. On success a LazyRow lists the categories and a
 * LazyColumn lists the tools of one current category: the one whose id is in selectedId, else the
 * first. ToolItem opens a WhatsApp chat with an ACTION_VIEW intent.
 */
package com.brarito.vip.ui.tools

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brarito.vip.api.ToolCategory
import com.brarito.vip.ui.dashboard.ErrorCard
import com.brarito.vip.ui.dashboard.FullScreenLoader
import com.brarito.vip.viewmodel.ToolsViewModel
import com.brarito.vip.viewmodel.UiState
import java.net.URLEncoder

private val CardBg = Color(0xFF1A1A2E)
private val Accent = Color(0xFF6C63FF)
private val Dim = Color.White.copy(alpha = 0.6f)

/** Tool categories in a row, the chosen category's tools below (first category by default). */
@Composable
fun ToolsScreen(viewModel: ToolsViewModel, onOpenTool: () -> Unit, onMenu: () -> Unit) {
    val state by viewModel.state.collectAsState()
    // Starts at -1, which matches no category unless one has that id, so the first category is
    // current until another is picked. remember keeps it across recompositions but not across
    // activity recreation.
    val selectedId = remember { mutableIntStateOf(-1) }

    Column(Modifier.fillMaxSize().background(Color(0xFF0D0D1A))) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenu) { Icon(Icons.Filled.Menu, contentDescription = "Menu", tint = Color.White) }
            Spacer(Modifier.width(8.dp))
            Text("Tools", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            TextButton(onClick = onOpenTool) { Text("Open TTS", color = Accent) }
        }
        // The state is copied into s so the smart cast to Error or Success holds. The error card's
        // retry calls load(), and its result comes back through state.
        when (val s = state) {
            is UiState.Loading -> FullScreenLoader()
            is UiState.Error -> ErrorCard(s.message) { viewModel.load() }
            is UiState.Success -> {
                val cats = s.data.categories
                // Category ids 3 and 7 with selectedId -1 give category 3, and selectedId 7 gives
                // category 7. If a reload drops id 7, the first category becomes current again. An
                // empty list gives null.
                val current = cats.find { it.id == selectedId.intValue } ?: cats.firstOrNull()
                val catKey = ToolCategoriesKeyLookup({ it.id }, cats)
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each key is forced non-null with !!, so a null from catKey throws here.
                    // Compose also requires keys to be unique within the row, so category ids must
                    // not repeat.
                    items(cats.size, key = { catKey(it)!! }, contentType = ToolCategoriesContentTypeLookup(ToolCategoriesDefaultContentType, cats)) { i ->
                        ToolCategoryItemContent(cats, selectedId)(this, i)
                    }
                }
                // Reached only with an empty category list. return@Column leaves the Column after
                // the empty row, so no header or tool list is composed.
                if (current == null) {
                    Text("No tools available.", color = Dim, modifier = Modifier.padding(16.dp))
                    return@Column
                }
                Text(current.name, color = Accent, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
                val tools = current.tools
                val toolKey = ToolItemsKeyLookup({ it.id }, tools)
                LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Tool keys follow the same rule as category keys: non-null and unique within
                    // this category.
                    items(tools.size, key = { toolKey(it)!! }, contentType = ToolItemsContentTypeLookup(ToolItemsDefaultContentType, tools)) { i ->
                        ToolItemContent(tools, s.data)(this, i)
                    }
                }
            }
        }
    }
}

/** A category chip showing its name. */
@Composable
fun CategoryCard(category: ToolCategory, onSelect: () -> Unit) {
    Card(
        colors = CardDefaults.cardColors(containerColor = CardBg),
        modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onSelect)
    ) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(category.name, color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}

/** One tool with a WhatsApp contact to its owner (or the service's number). */
@Composable
fun ToolItem(item: com.brarito.vip.api.ToolItem, whatsappNumber: String?) {
    // Read during composition, because the onClick lambda below cannot read LocalContext itself.
    val context = LocalContext.current
    Card(colors = CardDefaults.cardColors(containerColor = CardBg), modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp)) {
            // The spacer sits inside the let, so without a logo the text starts at the card's
            // padding.
            item.logo_path?.let {
                AsyncImage(model = it, contentDescription = item.name, modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)))
                Spacer(Modifier.width(12.dp))
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(item.name, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                item.description?.let { Text(it, color = Dim, fontSize = 13.sp) }
                item.warranty?.let { Text("Warranty: $it", color = Dim, fontSize = 12.sp) }
                // The first $ is literal, so a price of 5.00 shows as $5.00.
                Text("$${item.price}", color = Accent, fontWeight = FontWeight.ExtraBold)
                item.owner_name?.let { Text("By $it", color = Dim, fontSize = 12.sp) }
                // The tool's own number takes precedence over the service-wide one, and every
                // non-digit is dropped: "+20 (100) 123" becomes "20100123". The button appears
                // only if a digit remains.
                val number = (item.whatsapp ?: whatsappNumber)?.filter { it.isDigit() }
                if (!number.isNullOrEmpty()) {
                    Button(
                        onClick = {
                            val msg = URLEncoder.encode("I'm interested in ${item.name}", "UTF-8")
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$number?text=$msg")))
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF25D366))
                    ) { Text("Contact ${item.owner_name ?: "seller"}") }
                }
            }
        }
    }
}
