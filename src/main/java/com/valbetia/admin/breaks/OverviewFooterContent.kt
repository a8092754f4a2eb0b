/*
 * Renders a summary footer from constructor values: four labelled totals through FooterRow, then a
 * bordered row for profit or loss, then a full-width button. The values are only formatted here,
 * not computed. The label and color of the profit-or-loss row depend on the sign of profitLoss.
 * invoke() is the composable entry point, so callers build the object and then call it inside a
 * composition.
 */
package com.valbetia.admin.breaks

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.ui.FooterRow
import kotlin.math.abs

class OverviewFooterContent(
    private val totalPayout: Int,
    private val profitLoss: Int,
    private val totalAmount: Int,
    private val netAfterCommission: Int,
    private val winningPayout: Int,
    private val neighborPayout: Int,
    private val context: Context,
    private val currentTimeId: String
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Zero counts as non-negative, so it gets the second label and color. For example,
            // profitLoss = -1500 gives the first label and color, and the row then shows 1500.
            val plLabel = if (profitLoss < 0) "အရှုံး" else "အမြတ်"
            val plColor = if (profitLoss < 0) Color(0xFFD32F2F) else Color(0xFF2E7D32)

            FooterRow("စုစုပေါင်း", formatInt(totalAmount))
            FooterRow("ကော်နုတ်ပီး", formatInt(netAfterCommission))
            FooterRow("ဒဲ့", formatInt(winningPayout))
            FooterRow("တွတ်", formatInt(neighborPayout))

            // Both texts take weight 1f, so they split the row evenly, and the amount sits
            // right-aligned against the border.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, Color(0xFF000000))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = plLabel,
                    modifier = Modifier.weight(1f),
                    color = plColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // The sign is dropped here, so only the label and color tell loss from profit.
                Text(
                    text = formatInt(abs(profitLoss)),
                    modifier = Modifier.weight(1f),
                    color = plColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End
                )
            }
            Spacer(modifier = Modifier.height(8.dp))

            // The click handler is rebuilt on each recomposition, so it carries the current
            // profitLoss and currentTimeId.
            Button(
                onClick = ButtonClickAction(context, currentTimeId, profitLoss),
                modifier = Modifier.fillMaxWidth()
            ) { Text("Analyze & Save") }
        }
    }

    /**
     * Turns n into decimal text and strips any ',' or '၊' characters from it.
     */
    private fun formatInt(n: Int): String {
        return n.toString().replace(",", "").replace("၊", "")
    }
}
