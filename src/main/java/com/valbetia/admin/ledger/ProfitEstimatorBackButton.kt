package com.valbetia.admin.ledger

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun ProfitEstimatorBackButton(onBack: () -> Unit) {
    // Tapping runs onBack; estimatorBackIcon only draws the arrow icon in the onSurface tint.
    IconButton(onClick = onBack, content = ComposableSingletonsPayoutScreenKt.estimatorBackIcon)
}
