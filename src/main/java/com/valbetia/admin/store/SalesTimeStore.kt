package com.valbetia.admin.store

import android.content.Context
import com.valbetia.admin.SalesTime

/** The day's sales rounds; their ids key the winning numbers (see getWinningNumberForDate). */
object SalesTimeStore {
    private val defaults = listOf(
        SalesTime("morning", "မနက်", 10.0, 80, 10),
        SalesTime("evening", "ညနေ", 10.0, 80, 10)
    )

    fun getSalesTimes(ctx: Context): List<SalesTime> = defaults
}
