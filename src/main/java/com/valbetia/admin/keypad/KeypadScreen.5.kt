package com.valbetia.admin.keypad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lays out one horizontal row of keypad buttons, each sharing the row's width equally.
@Composable
fun KeypadRow(
    buttons: List<String>,
    onAction: (String) -> Unit,
    onClickSound: () -> Unit,
    colors: KeypadColors
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Buttons appear left to right in list order; an empty list leaves an empty row.
        buttons.forEach {
            // Equal weight splits the width left after the 4dp gaps, so buttons narrow as the list
            // grows while height stays 36dp.
            KeypadButton(
                it,
                Modifier.weight(1f).height(36.dp),
                onAction,
                shape = CircleShape,
                onClickSound = onClickSound,
                colors = colors
            )
        }
    }
}
