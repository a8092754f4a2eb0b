package com.valbetia.admin.breaks

import android.content.Context

/** The break's profit (+) or loss (-) last saved for each sales time; 0 before any save. */
object BreakProfitLossHolder {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("seller_settings_prefs", Context.MODE_PRIVATE)

    fun get(ctx: Context, timeId: String): Int = prefs(ctx).getInt("break_profit_loss_$timeId", 0)

    fun set(ctx: Context, timeId: String, profitLoss: Int) {
        prefs(ctx).edit().putInt("break_profit_loss_$timeId", profitLoss).apply()
    }
}

/** The "Analyze & Save" click: stores this profit or loss for the sales time. */
class ButtonClickAction(
    private val context: Context,
    private val currentTimeId: String,
    private val profitLoss: Int
) : () -> Unit {
    override fun invoke() {
        BreakProfitLossHolder.set(context, currentTimeId, profitLoss)
    }
}
