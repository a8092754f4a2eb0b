/*
 * Initialises CommissionStore and BrokerStore, creates the one AppState that other activities read
 * through the companion, and shows StartScreen. StartScreen either draws a sub-screen chosen by a
 * saveable string id or the home column. The home column holds the date, sales-time chips,
 * winning-number entry, the day's overview footer and the navigation buttons. A chip tap, a
 * winning-number save and each resume all call appState.refresh. Its refreshKey bump makes the
 * remembered winning number load again.
 */
package com.valbetia.admin

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.valbetia.admin.accounts.SettingsScreen
import com.valbetia.admin.breaks.BreakProfitEstimatorScreen
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.ledger.PayoutScreen
import com.valbetia.admin.ledger.neighborSetOf
import com.valbetia.admin.reports.CalculatorScreen
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore
import com.valbetia.admin.ui.OverviewFooter

/** The start: readies the stores, builds the shared AppState and opens every screen. */
class MainActivity : ComponentActivity() {
    companion object {
        /** Shared by every screen; refreshed from the stores each time the start is shown. */
        lateinit var appState: AppState
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both stores must be ready before AppState's refresh reads CommissionStore; AppState
        // starts empty, and its first load is the refresh in onResume.
        CommissionStore.init(this)
        BrokerStore.init(this)
        appState = AppState(applicationContext)
        setContent { MaterialTheme { StartScreen(appState) } }
    }

    override fun onResume() {
        super.onResume()
        // This runs on first start as well as on return from other activities, so changes they
        // saved appear here.
        appState.refresh()
    }
}

@Composable
private fun StartScreen(appState: AppState) {
    val ctx = LocalContext.current
    // null means the home column; rememberSaveable keeps the open sub-screen across configuration
    // changes.
    var screen by rememberSaveable { mutableStateOf<String?>(null) }
    val back = { screen = null }
    // Back is caught only while a sub-screen is open; on the home column it goes to the activity
    // as usual.
    BackHandler(screen != null, back)

    // Every branch except BrokerListScreen gets the back callback, so that screen is left only
    // through the BackHandler above.
    when (screen) {
        "accounts" -> SettingsScreen(appState, back)
        "payout" -> PayoutScreen(appState, back)
        "calculator" -> CalculatorScreen(appState, back)
        "break" -> BreakProfitEstimatorScreen(appState, back)
        "brokers" -> BrokerListScreen()
        else -> Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Valbetia Admin", style = MaterialTheme.typography.titleLarge)
            // Read from the store on every recomposition, not remembered.
            val salesTimes = SalesTimeStore.getSalesTimes(ctx)
            // Falls back to the raw id when no stored sales time has it.
            val timeName = salesTimes.find { it.id == appState.currentTime }?.name ?: appState.currentTime
            Text("${appState.currentDateString} ($timeName)")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A tap saves the chosen time id to prefs, then refreshes, which changes
                // currentTime and so moves the selection to that chip.
                salesTimes.forEach { t ->
                    FilterChip(t.id == appState.currentTime, { SellerPrefs.setCurrentSalesTimeId(ctx, t.id); appState.refresh() }, { Text(t.name) })
                }
            }
            // Keyed on refreshKey, so the store is read again only after a refresh and not on
            // every recomposition.
            val winningNumber = remember(appState.refreshKey) {
                WinningNumberStore.getWinningNumber(ctx, appState.currentDateString, appState.currentTime)
            }
            // Also keyed on refreshKey, so each refresh resets the field to the stored number and
            // drops unsaved typing.
            var numberInput by remember(appState.refreshKey) { mutableStateOf(winningNumber) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(numberInput, { numberInput = it }, Modifier.weight(1f), placeholder = { Text("Winning number") }, singleLine = true)
                // After saving, the refresh bumps refreshKey, which reloads winningNumber for the
                // footer.
                Button(onClick = {
                    WinningNumberStore.setWinningNumber(ctx, appState.currentDateString, appState.currentTime, numberInput)
                    appState.refresh()
                }) { Text("Save") }
            }
            // The footer and neighborSetOf use the stored winning number, not the text still being
            // typed.
            OverviewFooter(appState.aggregatedNumbersForToday.toList(), appState, winningNumber, ctx, neighborSetOf(winningNumber))
            Button(onClick = { ctx.startActivity(Intent(ctx, CommissionActivity::class.java)) }, Modifier.fillMaxWidth()) { Text("Commissions") }
            // Each id matches a branch of the when above.
            listOf("accounts" to "Accounts", "payout" to "Payout", "calculator" to "Calculator", "break" to "Break", "brokers" to "Brokers").forEach { (id, label) ->
                Button(onClick = { screen = id }, Modifier.fillMaxWidth()) { Text(label) }
            }
        }
    }
}
