package com.valbetia.admin.ledger

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun PayoutScreenBackButton(onBack: () -> Unit) {
    // payoutBackIcon supplies just the arrow icon; leaving the screen is left entirely to onBack.
    IconButton(onClick = onBack, content = ComposableSingletonsPayoutScreenKt.payoutBackIcon)
}
