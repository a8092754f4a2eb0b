/*
 * Runs in one of two modes, chosen by the intent. Without a commission id it shows the editable
 * list of commissions from CommissionStore. With an id that matches a stored commission it shows
 * KeypadScreen for that commission and records it in the shared currentCommission. Tapping a row
 * starts a second instance that carries the id, so the keypad sits on the back stack above the
 * list. The list keeps its own snapshot in Compose state and reloads it from the store only after
 * an add.
 */
package com.valbetia.admin

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valbetia.admin.keypad.KeypadScreen
import com.valbetia.admin.store.CommissionStore

/** A customer who keys bets, with the commission rate (whole %) kept on their sales. */
data class Commission(val commissionId: String, val name: String, val rate: String)

/**
 * Lists the commissions and adds one. A tap opens KeypadScreen for it, in a new instance of this
 * activity, so closing the keypad returns to the list.
 */
class CommissionActivity : ComponentActivity() {
    companion object {
        const val EXTRA_COMMISSION_ID = "commission_id"

        /**
         * This is a getter, not a stored list, so each read parses the store's JSON again and
         * needs CommissionStore.init to have run, which MainActivity.onCreate does.
         */
        val staticCommissionList: List<Commission> get() = CommissionStore.getCommissions()

        /** The commission whose keypad is open; commitSubmission saves for it. */
        var currentCommission: Commission? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, getStringExtra returns null, which no non-null id equals, so keyed is
        // null and the list is shown.
        val keyed = staticCommissionList.find { it.commissionId == intent.getStringExtra(EXTRA_COMMISSION_ID) }
        // It is only set when a commission is found; a list-mode instance leaves the earlier value
        // in place.
        if (keyed != null) currentCommission = keyed
        setContent {
            MaterialTheme {
                if (keyed != null) KeypadScreen(keyed.name, MainActivity.appState, onClose = ::finish)
                else CommissionList()
            }
        }
    }
}

@Composable
private fun CommissionList() {
    val ctx = LocalContext.current
    // This snapshot is taken once and is not re-read on resume; only the Add button below replaces
    // it.
    var commissions by remember { mutableStateOf(CommissionActivity.staticCommissionList) }
    var name by remember { mutableStateOf("") }
    var rate by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Commissions", style = MaterialTheme.typography.titleLarge)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = name, onValueChange = { name = it }, modifier = Modifier.weight(1f), placeholder = { Text("Name") })
            // Only digits are kept, so a rate has no sign, decimal point or %; typing "12.5"
            // leaves "125".
            OutlinedTextField(value = rate, onValueChange = { rate = it.filter(Char::isDigit) }, modifier = Modifier.weight(0.6f), placeholder = { Text("Rate %") })
            Button(onClick = {
                // A blank name is ignored.
                if (name.isNotBlank()) {
                    // An empty rate is stored as "0" and the name is trimmed; names are not
                    // checked for duplicates, so two commissions may share a name under different
                    // ids.
                    CommissionStore.addCommission(name.trim(), rate.ifEmpty { "0" })
                    // Assigning the state re-reads the store, so the new row is drawn.
                    commissions = CommissionActivity.staticCommissionList
                    name = ""; rate = ""
                }
            }) { Text("Add") }
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(commissions) { c ->
                Card(Modifier.fillMaxWidth().clickable {
                    // Starts a new instance of this same activity with the id, instead of swapping
                    // content in place.
                    ctx.startActivity(Intent(ctx, CommissionActivity::class.java).putExtra(CommissionActivity.EXTRA_COMMISSION_ID, c.commissionId))
                }) {
                    Row(Modifier.padding(12.dp)) {
                        Text(c.name, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // The rate is stored as a string of whole percent, so "5" shows as "5%".
                        Text("${c.rate}%")
                    }
                }
            }
        }
    }
}
