/*
 * Shows the referral accounts as a list, with a toolbar for the menu, a create dialog and a
 * refresh, and an error view with a retry. ReferralsScreen collects the view model's uiState and
 * actionResult, and it keeps the open dialog's state in local remembered values. The create,
 * transfer and reset dialogs are all built by FormDialog. Each confirm calls one view model method
 * and then closes its dialog by clearing that state. Labels, icons and button contents are
 * top-level composable lambdas, so every recomposition passes the same instances.
 */
package com.brarito.vip.ui.referrals

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarito.vip.api.ReferralUserItem
import com.brarito.vip.viewmodel.ReferralsUiState
import com.brarito.vip.viewmodel.ReferralsViewModel
import com.brarito.vip.ui.dashboard.FullScreenLoader

/**
 * This and the lambdas below are created once at file level, so the IconButton, TextButton and
 * field arguments get the same object on every recomposition.
 */
private val titleText: @Composable () -> Unit = {
    Text("My Referrals", color = Color.White, fontWeight = FontWeight.Bold)
}

private val menuIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Menu, contentDescription = "Menu")
}

private val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
}

private val createReferralIcon: @Composable () -> Unit = {
    Icon(Icons.Default.PersonAdd, contentDescription = "Create Referral", tint = Color.White)
}

private val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text("Retry", color = Color.White)
}

/**
 * Accent is declared further down, but this lambda reads it only when invoked, so it is already
 * initialized by then.
 */
private val transferFundsIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Send, contentDescription = "Transfer Funds", tint = Accent)
}

private val resetPasswordIcon: @Composable () -> Unit = {
    Icon(Icons.Default.LockReset, contentDescription = "Reset Password", tint = Color(0xFFFF9800))
}

private val createReferralAccountText: @Composable () -> Unit = {
    Text("Create Referral Account")
}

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

/**
 * These are shared by the list cards and FormDialog: Accent for icons, borders and cursors, and
 * CardBg for card and dialog backgrounds.
 */
private val Accent = Color(0xFF6C63FF)
private val CardBg = Color(0xFF1A1A2E)

/**
 * The referral accounts with the base discount; the create, transfer and reset dialogs call the
 * view model, whose actionResult is shown as a Toast and then cleared.
 */
@Composable
fun ReferralsScreen(viewModel: ReferralsViewModel, onMenu: () -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    // This holds a message to show once; it stays non-null until clearActionResult resets it.
    val actionResult by viewModel.actionResult.collectAsState()
    val context = LocalContext.current
    var showCreate by remember { mutableStateOf(false) }
    // These are kept as MutableState objects rather than delegated vars because the holders
    // themselves are handed to ReferralsItemContent.
    val transferTarget = remember { mutableStateOf<ReferralUserItem?>(null) }
    val resetTarget = remember { mutableStateOf<ReferralUserItem?>(null) }

    // The effect is keyed on the message, so it reruns when the value changes. Clearing sets it to
    // null, which reruns the effect with nothing to show. A repeat of the same text then goes from
    // null back to that text, so it shows again.
    LaunchedEffect(actionResult) {
        actionResult?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            viewModel.clearActionResult()
        }
    }

    Column(Modifier.fillMaxSize().background(Color(0xFF0D0D1A))) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onMenu, colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White), content = menuIcon)
            // The weight takes the leftover width, which pushes the create and refresh buttons to
            // the right edge.
            Box(Modifier.weight(1f)) { titleText() }
            IconButton(onClick = { showCreate = true }, content = createReferralIcon)
            IconButton(onClick = { viewModel.loadReferrals() }, content = refreshIcon)
        }
        // Binding uiState to s lets each branch smart-cast to its own state and read message or
        // response.
        when (val s = uiState) {
            is ReferralsUiState.Loading -> FullScreenLoader()
            is ReferralsUiState.Error -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(s.message, color = Color.White, textAlign = TextAlign.Center)
                Spacer(Modifier.height(16.dp))
                Button(onClick = { viewModel.loadReferrals() }, colors = ButtonDefaults.buttonColors(containerColor = Accent), content = retryButtonContent)
            }
            is ReferralsUiState.Success -> {
                val list = s.response.referrals
                // Item keys come from keyOf, built from the id selector and this list, so rows
                // keep their identity across reloads.
                val keyOf = ReferralsItemKeyLookup({ it.id }, list)
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The discount line is always the first item, even when the list is empty.
                    item { Text("Base discount: ${s.response.base_discount}%", color = Color.White.copy(alpha = 0.7f)) }
                    // When the list is empty, items below gets a count of 0 and adds no rows, so
                    // this text stands alone under the discount.
                    if (list.isEmpty()) item { Text("No referral accounts yet.", color = Color.White.copy(alpha = 0.5f)) }
                    // This is the index-based items overload. The row content comes from
                    // ReferralsItemContent, invoked with the item scope and the index.
                    items(
                        list.size,
                        key = { keyOf(it)!! },
                        contentType = ReferralsItemContentTypeLookup(ReferralsItemsDefaultContentType, list)
                    ) { i -> ReferralsItemContent(list, transferTarget, resetTarget)(this, i) }
                }
            }
        }
    }

    // Setting showCreate to false removes FormDialog from composition and drops its remembered
    // values, so each reopen starts with empty fields.
    if (showCreate) {
        // v follows the order of the fields list: 0 is the username, 1 the email, 2 the password.
        // The username and email are trimmed, but the password is passed exactly as typed.
        FormDialog(
            createReferralAccountText, null,
            listOf(usernameLabel to KeyboardType.Text, emailAddressLabel to KeyboardType.Email, passwordLabel to KeyboardType.Password),
            createButtonContent, cancelFormButtonContent, onDismiss = { showCreate = false }
        ) { v -> viewModel.createReferral(v[0].trim(), v[1].trim(), v[2]); showCreate = false }
    }
    // The dialog is shown while a target is set. The amount is trimmed and passed as a string
    // along with the target's id.
    transferTarget.value?.let { t ->
        FormDialog(
            { Text("Transfer to ${t.username}") }, null, listOf(amountLabel to KeyboardType.Decimal),
            transferButtonContent, cancelTransferButtonContent, onDismiss = { transferTarget.value = null }
        ) { v -> viewModel.transferFunds(t.id, v[0].trim()); transferTarget.value = null }
    }
    // The username appears as the note under the title, and the new password is passed untrimmed.
    resetTarget.value?.let { t ->
        FormDialog(
            resetPasswordText, t.username, listOf(newPasswordLabel to KeyboardType.Password),
            resetButtonContent, cancelResetButtonContent, onDismiss = { resetTarget.value = null }
        ) { v -> viewModel.resetPassword(t.id, v[0]); resetTarget.value = null }
    }
}

/** One referral account: its details and the transfer and reset buttons. */
@Composable
fun ReferralItemCard(item: ReferralUserItem, onTransfer: () -> Unit, onReset: () -> Unit) {
    // CardBg matches the dialog background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = CardBg)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(item.username, color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                // Null whatsapp and status values show as "-". The balance gets a literal dollar
                // sign, so a balance of 12.5 reads "Balance: $12.5". The package title and expiry
                // date are shown as they are.
                listOf(
                    "WhatsApp" to (item.whatsapp ?: "-"),
                    "Balance" to "$${item.balance}",
                    "Package" to item.package_title,
                    "Expires" to item.expires_at,
                    "Status" to (item.status ?: "-"),
                ).forEach { (k, v) -> Text("$k: $v", color = Color.White.copy(alpha = 0.7f), fontSize = 13.sp) }
            }
            // The callbacks only report the tap; whatever they set decides which dialog opens.
            IconButton(onClick = onTransfer, content = transferFundsIcon)
            IconButton(onClick = onReset, content = resetPasswordIcon)
        }
    }
}

/** A dialog of text fields (a password keyboard type hides the text); confirm passes their values. */
@Composable
private fun FormDialog(
    title: @Composable () -> Unit,
    note: String?,
    fields: List<Pair<@Composable () -> Unit, KeyboardType>>,
    confirm: @Composable RowScope.() -> Unit,
    cancel: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (List<String>) -> Unit,
) {
    // There is one string per field, all starting empty. It is a snapshot-state list, so each
    // keystroke written to values[i] recomposes the matching field.
    val values = remember { mutableStateListOf(*Array(fields.size) { "" }) }
    // Tapping outside the dialog or pressing back calls onDismiss, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = title,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The note is optional; when it is null, only the fields are shown.
                note?.let { Text(it, color = Color.White.copy(alpha = 0.7f)) }
                // The index i ties each field to its slot in values, and onConfirm receives the
                // values in that same order.
                fields.forEachIndexed { i, (label, type) ->
                    OutlinedTextField(
                        value = values[i],
                        onValueChange = { values[i] = it },
                        label = label,
                        singleLine = true,
                        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
                        keyboardOptions = KeyboardOptions(keyboardType = type),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color.White, unfocusedTextColor = Color.White,
                            focusedBorderColor = Accent, unfocusedBorderColor = Color.White.copy(alpha = 0.3f), cursorColor = Accent
                        )
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(values.toList()) }, content = confirm) },
        dismissButton = { TextButton(onClick = onDismiss, content = cancel) },
        containerColor = CardBg,
        titleContentColor = Color.White,
        textContentColor = Color.White
    )
}
