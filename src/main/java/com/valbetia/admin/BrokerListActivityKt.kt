/*
 * Shows a Compose screen that lists brokers from BrokerStore, each with the sum of its records for
 * the sales time currently selected in SellerPrefs, plus a grand total in a footer. The local
 * `brokers` list is a snapshot of the store. It is reloaded on every resume and after each delete,
 * and updated locally after an add. `refreshTrigger` joins the broker names and sales time as a
 * key for the totals, so records changed elsewhere are summed again. Tapping a card opens the
 * detail screen, and a long press offers Edit or Delete.
 */
@file:JvmName("BrokerListActivityKt")

package com.valbetia.admin

import android.app.AlertDialog
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.SellerPrefs

@Composable
fun BrokerListScreen() {
    // Copies the store once into observable state, so adds and removes recompose the list; later
    // store changes stay unseen until a resume or delete reloads them.
    val brokers = remember { mutableStateListOf<String>().apply { addAll(BrokerStore.getBrokers()) } }
    var newName by remember { mutableStateOf("") }
    val ctx = LocalContext.current
    
    // Bumped to force the totals to be recomputed
    val refreshTrigger = remember { mutableStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the owner and removed in onDispose, so one observer stays attached per owner.
    // ON_RESUME also fires on first display, so the list is reloaded then as well.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val latest = BrokerStore.getBrokers()
                brokers.clear(); brokers.addAll(latest)
                // Records may change in another activity while the names stay equal; without this
                // bump the equal `brokers.toList()` key would keep stale totals.
                refreshTrigger.value++ // Force refresh on return
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Read on every recomposition, not remembered, so a changed sales time changes the key below.
    val selectedTimeId = SellerPrefs.getCurrentSalesTimeId(ctx)
    
    // Per-broker totals for the current sales time
    val brokerTotals = remember(brokers.toList(), selectedTimeId, refreshTrigger.value) {
        // Only records whose timeOfDay matches are summed. For example, matching totals of 500 and
        // 1200 plus a non-matching 300 give 1700. A broker with no matching records gets 0.
        brokers.map { name ->
            val total = BrokerStore.getBrokerRecords(name)
                .asSequence()
                .filter { it.timeOfDay == selectedTimeId }
                .sumOf { it.total }
            name to total
        }
    }

    // Recomputed only when a new brokerTotals list is produced.
    val grandTotal = remember(brokerTotals) { brokerTotals.sumOf { it.second } }

    fun addBroker() {
        // Trims the input and ignores blank names, so "  Ann " is stored as "Ann". The local list
        // skips an exact duplicate, but the store call is still made.
        val n = newName.trim(); if (n.isNotEmpty()) { BrokerStore.addBroker(n); if (n !in brokers) brokers.add(n); newName = ""; refreshTrigger.value++  }
    }

    Column(Modifier.fillMaxSize()) {
        // The weight lets this column take the leftover height, which keeps the total row pinned
        // at the bottom.
        Column(
            modifier = Modifier.weight(1f).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text("ဒိုင်စာရင်း", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                OutlinedTextField(value = newName, onValueChange = { newName = it }, modifier = Modifier.weight(1f), placeholder = { Text("Name") })
                Button(onClick = { addBroker() }) { Text("Add") }
            }

            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The index is shown as a 1-based number and passed on to the editor.
                itemsIndexed(brokerTotals) { idx, (name, total) ->
                    BrokerRowCard(
                        index = idx + 1,
                        name = name,
                        total = total,
                        onDelete = {
                            val ok = BrokerStore.deleteBroker(name)
                            if (ok) {
                                // Reloads from the store instead of removing locally, so the list
                                // matches the store's contents and order; nothing changes when the
                                // delete returns false.
                                brokers.clear()
                                brokers.addAll(BrokerStore.getBrokers())
                                refreshTrigger.value++ 
                            }
                        }
                    )
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth().background(Color(0xFF1A237E)).padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Total", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Adds grouping separators for the default locale, so 1234567 shows as "1,234,567" in
            // an English locale.
            Text("%,d".format(grandTotal), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Draws one broker card with its number, name and total. A tap or the info button opens the detail
 * screen, and a long press opens a menu for editing or deleting, where deleting asks for
 * confirmation first.
 */
@Composable
private fun BrokerRowCard(index: Int, name: String, total: Int, onDelete: () -> Unit) {
    val ctx = LocalContext.current
    var menu by remember { mutableStateOf(false) }

    Card(
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        modifier = Modifier.pointerInput(name) {
            // Keyed on name, so when a card is reused for another broker the detector restarts and
            // the tap opens the current name.
            detectTapGestures(
                onLongPress = { menu = true },
                onTap = { ctx.startActivity(Intent(ctx, BrokerDetailActivity::class.java).putExtra(BrokerDetailActivity.EXTRA_BROKER_NAME, name)) }
            )
        }
    ) {
        Row(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Pads to two digits, so 3 shows as "03" and 12 stays "12".
            Text("${index.toString().padStart(2, '0')}  ", color = Color(0xFF1565C0), fontWeight = FontWeight.Bold)
            Text(name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text("Total ${"%,d".format(total)}", color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold)
            IconButton(onClick = { ctx.startActivity(Intent(ctx, BrokerDetailActivity::class.java).putExtra(BrokerDetailActivity.EXTRA_BROKER_NAME, name)) }, modifier = Modifier.padding(start = 4.dp)) {
                Icon(Icons.Default.Info, contentDescription = null)
            }
        }
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            DropdownMenuItem(text = { Text("Edit") }, onClick = {
                menu = false
                ctx.startActivity(Intent(ctx, BrokerEditorActivity::class.java).putExtra(BrokerEditorActivity.EXTRA_BROKER_NAME, name).putExtra(BrokerEditorActivity.EXTRA_BROKER_INDEX, index))
            })
            // Uses a framework AlertDialog, not a Compose dialog; onDelete runs only from the
            // positive button.
            DropdownMenuItem(text = { Text("Delete") }, onClick = {
                menu = false
                AlertDialog.Builder(ctx).setMessage("Delete '$name'?").setPositiveButton("Delete"){ _,_ -> onDelete() }.setNegativeButton("Cancel", null).show()
            })
        }
    }
}
