package com.valbetia.admin.store

import android.content.Context
import java.time.LocalDate

/** The seller's settings, in the prefs file that also holds the winning numbers. */
object SellerPrefs {
    private fun prefs(ctx: Context) = ctx.getSharedPreferences("seller_settings_prefs", Context.MODE_PRIVATE)

    fun getCurrentSalesTimeId(ctx: Context): String =
        prefs(ctx).getString("current_sales_time_id", null) ?: SalesTimeStore.getSalesTimes(ctx).first().id

    fun setCurrentSalesTimeId(ctx: Context, id: String) = prefs(ctx).edit().putString("current_sales_time_id", id).apply()

    /** yyyy-MM-dd, today when none is chosen. */
    fun getSelectedDate(ctx: Context): String = prefs(ctx).getString("selected_date", null) ?: LocalDate.now().toString()

    /** Commission in percent. */
    fun getCommissionRate(ctx: Context): Float = prefs(ctx).getFloat("commission_rate", 10f)

    /** Direct payout multiplier. */
    fun getCompensationRate(ctx: Context): Int = prefs(ctx).getInt("compensation_rate", 80)
}
