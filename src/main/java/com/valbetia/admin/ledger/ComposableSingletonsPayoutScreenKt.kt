package com.valbetia.admin.ledger

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valbetia.admin.R

/**
 * Each lambda is created once, when this object is first accessed, and shared by every caller, so
 * composing a button never builds new content. Editing a lambda here changes every button that
 * references it, on every screen.
 */
internal object ComposableSingletonsPayoutScreenKt {
  /** Back icon of the payout screen */
  internal val payoutBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector        = Icons.Default.ArrowBack,
        contentDescription = "Geri",
        tint               = MaterialTheme.colorScheme.onSurface
    )
  }

  /** Label of the Excel export button */
  internal val excelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ledger_excel), color = Blue4)
  }

  /** Label of the sort button */
  internal val sortLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ledger_sort_by_amount), color = Blue4)
  }

  /** Back icon of the number detail screen */
  internal val numberDetailBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector     = Icons.Default.ArrowBack,
        contentDescription = "Geri",
        tint            = MaterialTheme.colorScheme.onSurface
    )
  }

  /** Back icon of the profit estimator screen */
  internal val estimatorBackIcon: @Composable () -> Unit = {
    Icon(Icons.Default.ArrowBack, contentDescription = "Geri",
        tint = MaterialTheme.colorScheme.onSurface)
  }
}
