/*
 * Opens KeypadScreen under the broker's name with the shared MainActivity.appState. On each
 * submission it flattens every batch's entries into one list, reading first as number and second
 * as amount, and BrokerStore.addRecord saves that list as the broker's new card for the selected
 * date and current sales time.
 */
package com.valbetia.admin

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.valbetia.admin.keypad.KeypadScreen
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.Entry

/** Keys a card for a broker on KeypadScreen; the submission becomes the broker's next record. */
class BrokerEditorActivity : ComponentActivity() {
    companion object {
        const val EXTRA_BROKER_NAME = "broker_name"
        const val EXTRA_BROKER_INDEX = "broker_index"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra(EXTRA_BROKER_NAME).orEmpty()
        setContent {
            MaterialTheme {
                // The other two callback arguments are ignored, and the batches are merged into a
                // single card, so their grouping is not kept; onClose finishes this activity.
                KeypadScreen(name, MainActivity.appState, onClose = ::finish) { batches, _, _ ->
                    BrokerStore.addRecord(this, name, batches.flatMap { it.entries }.map { Entry(it.first, it.second) })
                }
            }
        }
    }
}
