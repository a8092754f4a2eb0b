/*
 * Composable back control: calling the instance inside a composition draws an arrow button that
 * runs onBack when tapped.
 */
package com.valbetia.admin.breaks

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class BreakProfitEstimatorBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Text("←")
        }
    }
}
