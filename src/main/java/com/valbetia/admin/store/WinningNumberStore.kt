/*
 * Reads and writes the winning number of one date and sales time: reads go through
 * getWinningNumberForDate, and writes keep one JSON object per sales time in
 * seller_settings_prefs.
 */
package com.valbetia.admin.store

import android.content.Context
import com.valbetia.admin.accounts.getWinningNumberForDate
import org.json.JSONObject

object WinningNumberStore {
    fun getWinningNumber(ctx: Context, date: String, timeId: String): String = getWinningNumberForDate(ctx, date, timeId)

    /** Writes where getWinningNumberForDate reads: the sales time's result map, keyed by date. */
    fun setWinningNumber(ctx: Context, date: String, timeId: String, number: String) {
        val prefs = ctx.getSharedPreferences("seller_settings_prefs", Context.MODE_PRIVATE)
        // Any id other than morning writes to the evening map.
        val key = if (timeId == "morning") "morning_result_map" else "evening_result_map"
        prefs.edit().putString(key, JSONObject(prefs.getString(key, "{}") ?: "{}").put(date, number).toString()).apply()
    }
}
