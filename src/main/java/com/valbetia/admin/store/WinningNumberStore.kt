package com.valbetia.admin.store

import android.content.Context
import com.valbetia.admin.accounts.getWinningNumberForDate

object WinningNumberStore {
    fun getWinningNumber(ctx: Context, date: String, timeId: String): String = getWinningNumberForDate(ctx, date, timeId)
}
