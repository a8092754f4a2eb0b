/*
 * Loads one broker card by its position in BrokerStore.shownRecords and copies its entries into a
 * Compose state list. The user can change amounts or remove rows, and Save writes the list back
 * through BrokerStore.updateRecord, then closes. The index is resolved against the shown records
 * both at load and at save, so the current sales time must be the same at both moments for the
 * same card to be changed. Leaving without Save stores nothing.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valbetia.admin.store.BrokerStore

/** Changes the amounts of one card of a broker, or removes entries, and saves it. */
class EditCardActivity : ComponentActivity() {
    companion object {
        const val EXTRA_BROKER = "broker"
        const val EXTRA_INDEX = "index"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra(EXTRA_BROKER).orEmpty()
        // Defaults to 0, the newest card of the current sales time; an index past the end of the
        // list throws when the list is read below.
        val index = intent.getIntExtra(EXTRA_INDEX, 0)
        // This is a snapshot state list, so edits recompose the rows and the total, while the
        // stored record stays unchanged until Save.
        val entries = mutableStateListOf(*BrokerStore.shownRecords(this, name)[index].entries.toTypedArray())
        setContent {
            MaterialTheme {
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    Text(name, style = MaterialTheme.typography.titleLarge)
                    LazyColumn(Modifier.weight(1f)) {
                        itemsIndexed(entries) { i, e ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(e.number, modifier = Modifier.weight(1f))
                                // Non-digits are dropped and an empty field becomes 0, so "1,500"
                                // gives 1500; a value beyond Int range also gives 0, because
                                // toIntOrNull returns null.
                                OutlinedTextField(
                                    value = e.amount.toString(),
                                    onValueChange = { v -> entries[i] = e.copy(amount = v.filter(Char::isDigit).toIntOrNull() ?: 0) },
                                    modifier = Modifier.weight(1f),
                                    singleLine = true
                                )
                                // Removing a row shifts the later rows down one index; the rows
                                // are drawn again with their new positions.
                                TextButton(onClick = { entries.removeAt(i) }) { Text("Remove") }
                            }
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Sums the current amounts with the default locale's grouping, so 1500 and
                        // 250 show "Total 1,750".
                        Text("Total ${"%,d".format(entries.sumOf { it.amount })}", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // Saving an empty list keeps the card with no entries; it does not delete
                        // the card.
                        Button(onClick = {
                            BrokerStore.updateRecord(this@EditCardActivity, name, index, entries.toList())
                            finish()
                        }) { Text("Save") }
                    }
                }
            }
        }
    }
}
