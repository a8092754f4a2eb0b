/*
 * Lists the current sales time's numbers, sorted by their text, and works out the break figures on
 * each composition. Its data come from appState.aggregatedNumbersForToday and the stored winning
 * number. The direct hit pays settings.compensationRate, and each neighbour pays the sales time's
 * neighbour multiplier. OverviewFooterContent takes the results and returns a composable that is
 * called under the list.
 */
package com.valbetia.admin.breaks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.ledger.neighborSetOf
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.WinningNumberStore

/**
 * The day's numbers for the current sales time with the break footer. Figures as in
 * ui/OverviewFooter; profit or loss is the net after commission less the payouts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BreakProfitEstimatorScreen(appState: AppState, onBack: () -> Unit) {
    val context = LocalContext.current
    val numbers = appState.aggregatedNumbersForToday
    // The sort is on strings, so "10" comes before "9" unless numbers share a width.
    val rows = numbers.toList().sortedBy { it.first }
    val winningNumber = WinningNumberStore.getWinningNumber(context, appState.currentDateString, appState.currentTime)
    val neighborSet = neighborSetOf(winningNumber)
    val totalAmount = rows.sumOf { it.second }
    // Integer arithmetic truncates the commission: a total of 1050 at 3% gives 1050 - 31 = 1019.
    val netAfterCommission = totalAmount - totalAmount * appState.settings.commissionRate / 100
    // A blank winning number pays nothing; otherwise the amount staked on it is multiplied by
    // compensationRate, so 200 staked at a rate of 80 pays 16000.
    val winningPayout = if (winningNumber.isBlank()) 0 else (numbers[winningNumber] ?: 0) * appState.settings.compensationRate
    // 0 when the current time id matches no stored sales time, and then neighbours pay nothing.
    val neighborMultiplier = SalesTimeStore.getSalesTimes(context).firstOrNull { it.id == appState.currentTime }?.neighborMultiplier ?: 0
    // Numbers in the set with no stakes add 0; with 30 staked across the neighbours and a
    // multiplier of 10, this is 300.
    val neighborPayout = neighborSet.sumOf { numbers[it] ?: 0 } * neighborMultiplier
    val totalPayout = winningPayout + neighborPayout
    // The second argument is the profit (positive) or loss (negative); a net of 1019 less payouts
    // of 1300 gives -281.
    val footer = OverviewFooterContent(
        totalPayout, netAfterCommission - totalPayout, totalAmount, netAfterCommission,
        winningPayout, neighborPayout, context, appState.currentTime
    )

    // BreakProfitEstimatorBackButton(onBack) returns a composable lambda, which is invoked at once
    // inside navigationIcon.
    Scaffold(topBar = {
        TopAppBar(title = { Text("ဘရိတ်") }, navigationIcon = { BreakProfitEstimatorBackButton(onBack)() })
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            LazyColumn(Modifier.weight(1f)) {
                items(rows) { (number, amount) ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Text(number, modifier = Modifier.weight(1f))
                        Text(amount.toString())
                    }
                }
            }
            // footer is a composable function value, called here so that it sits under the list.
            footer()
        }
    }
}
