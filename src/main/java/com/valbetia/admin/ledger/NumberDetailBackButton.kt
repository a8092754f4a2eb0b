package com.valbetia.admin.ledger

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun NumberDetailBackButton(onBack: () -> Unit) {
    // Only the icon comes from numberDetailBackIcon; the navigation is whatever onBack does, run on each tap.
    IconButton(onClick = onBack, content = ComposableSingletonsPayoutScreenKt.numberDetailBackIcon)
}
