/*
 * Draws one full-width bordered row that puts a label on the left and its value right-aligned.
 */
package com.valbetia.admin.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One label/value line of the overview footers, boxed like their profit-or-loss row. */
@Composable
fun FooterRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, Color.Black)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        // Both texts have weight 1f, so each gets exactly half the row and a long label wraps
        // within its half instead of pushing the value aside.
        Text(label, modifier = Modifier.weight(1f), fontSize = 14.sp)
        Text(value, modifier = Modifier.weight(1f), fontSize = 14.sp, textAlign = TextAlign.End)
    }
}
