/*
 * Puts two text buttons in a top bar row: one passes the given rows and total to exportToExcel,
 * the other flips the caller-owned sortByAmount flag.
 */
package com.valbetia.admin.ledger

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Export to Excel + sort toggle */
@Composable
internal fun RowScope.PayoutScreenTopBarActions(
    context: Context,
    filteredData: List<Pair<String, Int>>,
    totalAmount: Int,
    sortByAmount: MutableState<Boolean>
) {
    // Each tap exports the rows and total passed in at the latest composition.
    TextButton(
        onClick = { exportToExcel(context, filteredData, totalAmount) },
        content = ComposableSingletonsPayoutScreenKt.excelLabel
    )
    // Each tap inverts the flag, so taps alternate between true and false.
    TextButton(
        onClick = { sortByAmount.value = !sortByAmount.value },
        content = ComposableSingletonsPayoutScreenKt.sortLabel
    )
}
