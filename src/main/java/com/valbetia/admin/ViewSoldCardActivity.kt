/*
 * Read-only view of one broker card. The index from the intent is a position in
 * BrokerStore.shownRecords, so it refers to the card at that row for the current sales time. The
 * record is read once in onCreate and is not refreshed while the view is shown.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valbetia.admin.store.BrokerStore

/** Shows one card of a broker, at its row in BrokerRecordsScreen: its entries and total. */
class ViewSoldCardActivity : ComponentActivity() {
    companion object {
        const val EXTRA_BROKER = "broker"
        const val EXTRA_INDEX = "index"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra(EXTRA_BROKER).orEmpty()
        // The index defaults to 0; an index out of range throws before anything is drawn.
        val record = BrokerStore.shownRecords(this, name)[intent.getIntExtra(EXTRA_INDEX, 0)]
        setContent {
            MaterialTheme {
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    // The title uses the card's sequence number, which BrokerStore.addRecord
                    // counts across the whole broker, not the row position.
                    Text("$name #${record.sequenceNumber}", style = MaterialTheme.typography.titleLarge)
                    LazyColumn(Modifier.weight(1f)) {
                        items(record.entries) { e ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                Text(e.number, modifier = Modifier.weight(1f))
                                Text(e.amount.toString())
                            }
                        }
                    }
                    // Grouped in the default locale, so a total of 12500 shows as "Total 12,500".
                    Text("Total ${"%,d".format(record.total)}", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
