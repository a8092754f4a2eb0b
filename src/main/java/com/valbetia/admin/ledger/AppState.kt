/*
 * Holds Compose state for the selected date, the sales time, the rates and the date's submissions.
 * refresh is the only writer, since every setter is private. It re-reads these from SellerPrefs
 * and CommissionStore, derives per-number totals for the current time, and bumps refreshKey last,
 * so that remember blocks keyed on it reload.
 */
package com.valbetia.admin.ledger

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SellerPrefs
import kotlin.math.roundToInt

/** The figures every screen reads, loaded from the stores by refresh(). Compose state. */
class AppState(private val context: Context) {
    data class Settings(val commissionRate: Int, val compensationRate: Int)

    /** One submission of the selected date: who keyed it, its sales time and its (number, amount) items. */
    data class CustomerList(val customerName: String, val time: String, val items: List<Pair<String, Int>>)

    var refreshKey by mutableStateOf(0)
        private set
    var currentTime by mutableStateOf("")
        private set
    var currentDateString by mutableStateOf("")
        private set
    var settings by mutableStateOf(Settings(0, 0))
        private set
    var aggregatedNumbersForToday by mutableStateOf(emptyMap<String, Int>())
        private set
    var allLists by mutableStateOf(emptyList<CustomerList>())
        private set

    fun refresh() {
        currentDateString = SellerPrefs.getSelectedDate(context)
        currentTime = SellerPrefs.getCurrentSalesTimeId(context)
        // The commission rate is rounded to a whole percent, so 2.5 becomes 3.
        settings = Settings(SellerPrefs.getCommissionRate(context).roundToInt(), SellerPrefs.getCompensationRate(context))
        val names = CommissionStore.getCommissions().associate { it.commissionId to it.name }
        // A submission whose commission no longer exists shows its raw commissionId as the name.
        allLists = CommissionStore.getAllSubmissions().filter { it.date == currentDateString }.map { s ->
            CustomerList(names[s.commissionId] ?: s.commissionId, s.timeOfDay, s.blocks.flatMap { it.entries }.map { it.number to it.amount })
        }
        // Sums amounts per number for the current time only: "12" keyed at 100 and at 50 in two
        // submissions gives "12" → 150.
        aggregatedNumbersForToday = allLists.filter { it.time == currentTime }.flatMap { it.items }
            .groupBy({ it.first }, { it.second }).mapValues { it.value.sum() }
        refreshKey++
    }
}
