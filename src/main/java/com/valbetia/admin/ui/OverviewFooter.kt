/*
 * Computes a betting summary from per-number stake totals and shows it as a footer: the gross
 * stake, the takings after commission, the direct payout on the winning number, the payout on
 * neighbouring numbers, and a bordered profit-or-loss row. The commission and payout rates come
 * from appState settings. The neighbour multiplier comes from the sales time whose id matches the
 * seller's current one, read through the passed context. Each figure is built from the ones above
 * it, so all the arithmetic runs before any layout.
 */
package com.valbetia.admin.ui

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import kotlin.math.abs

@Composable
fun OverviewFooter(
    leftTableData: List<Pair<String, Int>>,
    appState: AppState,
    winningNumber: String,
    context: Context,
    neighborSet: Set<String>
) {
    val totalAmount = leftTableData.sumOf { it.second }
    // Commission is a percentage of the gross. For example, 1000 at rate 15 gives 150, which
    // leaves net takings of 850.
    val commission = totalAmount * appState.settings.commissionRate / 100
    val estimatedTotal = totalAmount - commission
    // A blank winning number pays 0 directly. Otherwise only the first entry matching the number
    // counts, and a number nobody staked also pays 0. For example, a stake of 200 at rate 80 pays
    // 16000, and toInt drops any fraction.
    val winPayout = if (winningNumber.isNotBlank()) {
        val stake = leftTableData.find { it.first == winningNumber }?.second ?: 0
        (stake * appState.settings.compensationRate).toInt()
    } else 0
    val nearWinStake = leftTableData
        .filter { it.first in neighborSet }
        .sumOf { it.second }
    // Both lookups run on every recomposition. If no stored sales time has the current id, the
    // multiplier falls back to 0 and the neighbour payout becomes 0.
    val salesTimes = SalesTimeStore.getSalesTimes(context)
    val currentId = SellerPrefs.getCurrentSalesTimeId(context)
    val nearMultiplier = salesTimes
        .firstOrNull { it.id == currentId }
        ?.neighborMultiplier ?: 0
    // Every stake on a number in neighborSet uses the same factor. For example, stakes of 50 and
    // 30 at multiplier 10 pay 800.
    val nearWinPayout = nearWinStake * nearMultiplier
    val totalPayout = winPayout + nearWinPayout
    // Payouts exceeding the net takings mean a loss
    val profitOrLoss = totalPayout - estimatedTotal
    // The sign alone picks the red or green label, and abs shows the figure without a sign. For
    // example, a payout of 16800 against net takings of 850 shows 15950 in red. A result of
    // exactly zero also takes the red branch.
    val (plLabel, plColor) = if (profitOrLoss >= 0) {
        "အရှုံး" to Color(0xFFD32F2F)
    } else {
        "အမြတ်" to Color(0xFF2E7D32)
    }

    Column {
        FooterRow("စုစုပေါင်း", totalAmount.toString())
        FooterRow("ကော်နုတ်ပီး", estimatedTotal.toString())
        FooterRow("ဒဲ့", winPayout.toString())
        FooterRow("တွတ်", nearWinPayout.toString())

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, Color.Black)
                .padding(horizontal = 8.dp, vertical = 4.dp)
        ) {
            Text(
                plLabel,
                modifier = Modifier.weight(1f),
                color = plColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                abs(profitOrLoss).toString(),
                modifier = Modifier.weight(1f),
                color = plColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Button(
                onClick = {},
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E88E5)),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) { Text("သွင်းငွေ:0", fontSize = 12.sp, textAlign = TextAlign.Center) }

            Button(
                onClick = {},
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50)),
                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp)
            ) { Text("ထုတ်ငွေ:0", fontSize = 12.sp, textAlign = TextAlign.Center) }
        }
    }
}
