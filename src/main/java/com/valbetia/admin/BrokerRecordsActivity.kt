/*
 * Shows one broker's sold records for the currently selected sales time, with a total bar at the
 * bottom, and lets each record be viewed, edited or deleted. BrokerRecordsScreen reads the records
 * from BrokerStore and keeps only those whose timeOfDay equals the sales-time id from SellerPrefs.
 * It sorts them by descending sequenceNumber and passes each one, with its list position, to
 * RecordRowCard. A tap, or the View or Edit menu item, starts another activity with the broker
 * name and that position as extras. Delete removes the record through BrokerStore and calls back
 * so the screen bumps its refresh counter and reloads.
 */
package com.valbetia.admin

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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun BrokerRecordsScreen(brokerName: String) {
    // This counter is used only as a remember key, so incrementing it after a delete forces the
    // record list to be read again from BrokerStore.
    val refresh = remember { mutableStateOf(0) }
    val ctx = LocalContext.current
    // This is read on every composition rather than remembered, so a changed sales time becomes a
    // new key for the list below.
    val selectedTimeId = SellerPrefs.getCurrentSalesTimeId(ctx)

    // Filter records by selectedTimeId (stored in timeOfDay), newest first
    val records = remember(refresh.value, selectedTimeId) {
        BrokerStore.getBrokerRecords(brokerName)
            .filter { it.timeOfDay == selectedTimeId }
            .sortedByDescending { it.sequenceNumber }
    }

    // This is recomputed only when the filtered list changes; totals of 1200 and 350 show as 1,550
    // in the footer, with grouping by the default locale.
    val grandTotal = remember(records) { records.sumOf { it.total } }

    Column(Modifier.fillMaxSize()) {
        // Body
        Column(
            Modifier
                .weight(1f)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(brokerName, style = MaterialTheme.typography.titleLarge)

            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // idx is the row's position in this filtered, newest-first list, and that position
                // is what the card sends to the other screens and to deleteRecord.
                itemsIndexed(records) { idx, rec ->
                    RecordRowCard(idx, brokerName, rec) { refresh.value++ }
                }
            }
        }

        // Footer Total (shown in the bottom bar)
        Row(
            Modifier
                .fillMaxWidth()
                .background(Color(0xFF1A237E))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Total", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(
                "%,d".format(grandTotal),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
fun RecordRowCard(
    index: Int,
    brokerName: String,
    rec: BrokerStore.Record,
    onChanged: () -> Unit
) {
    val ctx = LocalContext.current
    // The menu opens on a long press on the card and closes on dismissal or when any item is
    // chosen.
    val menuOpen = remember { mutableStateOf(false) }

    Card(
        modifier = Modifier.pointerInput(Unit) {
            // A tap goes straight to the view screen, the same as the View menu item.
            detectTapGestures(
                onTap = {
                    val intent = Intent(ctx, ViewSoldCardActivity::class.java).apply {
                        putExtra(ViewSoldCardActivity.EXTRA_BROKER, brokerName)
                        putExtra(ViewSoldCardActivity.EXTRA_INDEX, index)
                    }
                    ctx.startActivity(intent)
                },
                onLongPress = { menuOpen.value = true }
            )
        },
        elevation = CardDefaults.cardElevation(6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // The row shows the position padded to two digits (index 3 gives "03 ", index 12 gives "12
        // "), then the period and date, then the total.
        Row(
            Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Record number
            Text(
                index.toString().padStart(2, '0') + " ",
                color = Color(0xFF1565C0),
                fontWeight = FontWeight.Bold
            )

            // Period name + date + time
            val salesTimes = SalesTimeStore.getSalesTimes(ctx)
            // Looks up the sales-time name by id; if no sales time has that id, the raw timeOfDay
            // value is shown instead.
            val timeName = salesTimes.associateBy { it.id }[rec.timeOfDay]?.name ?: rec.timeOfDay

            // With name Morning, date D and timestamp "14:05:09" this builds "Morning D 2:05:09";
            // with an empty timestamp it is just "Morning D".
            val dateText = buildString {
                append(timeName)
                if (rec.timestamp.isNotEmpty()) {
                    append(" ")
                    append(rec.date)
                    append(" ")
                    append(to12h(rec.timestamp))
                } else {
                    append(" ")
                    append(rec.date)
                }
            }
            // weight(1f) lets this text take the remaining width, so the total stays at the right
            // edge.
            Text(dateText, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)

            // Total in a distinct colour
            Text(
                text = " Total ${"%,d".format(rec.total)}",
                color = Color(0xFF2E7D32),
                fontWeight = FontWeight.Bold
            )
        }

        // Button menu: View / Edit / Delete
        DropdownMenu(
            expanded = menuOpen.value,
            onDismissRequest = { menuOpen.value = false }
        ) {
            DropdownMenuItem(
                text = { Text("View") },
                onClick = {
                    menuOpen.value = false
                    val intent = Intent(ctx, ViewSoldCardActivity::class.java).apply {
                        putExtra(ViewSoldCardActivity.EXTRA_BROKER, brokerName)
                        putExtra(ViewSoldCardActivity.EXTRA_INDEX, index)
                    }
                    ctx.startActivity(intent)
                }
            )
            DropdownMenuItem(
                text = { Text("Edit") },
                onClick = {
                    menuOpen.value = false
                    val intent = Intent(ctx, EditCardActivity::class.java).apply {
                        putExtra(EditCardActivity.EXTRA_BROKER, brokerName)
                        putExtra(EditCardActivity.EXTRA_INDEX, index)
                    }
                    ctx.startActivity(intent)
                }
            )
            // Delete asks for no confirmation; after the store removal the menu closes and
            // onChanged makes the parent reload and re-sum the list.
            DropdownMenuItem(
                text = { Text("Delete") },
                onClick = {
                    BrokerStore.deleteRecord(ctx, brokerName, index)
                    menuOpen.value = false
                    onChanged()
                }
            )
        }
    }
}

/**
 * Turns a 24-hour "HH:mm:ss" string into h:mm:ss with no AM/PM marker, so "14:05:09" becomes
 * "2:05:09" and "00:30:00" becomes "12:30:00". A string that fails to parse, or parses to null, is
 * returned unchanged.
 */
private fun to12h(ts: String): String {
    return try {
        val inFmt = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val outFmt = SimpleDateFormat("h:mm:ss", Locale.getDefault())
        inFmt.parse(ts)?.let { outFmt.format(it) } ?: ts
    } catch (_: Exception) { ts }
}
