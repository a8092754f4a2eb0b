package com.valbetia.admin.accounts

import java.time.LocalDate

/** Keeps the latest profit or loss handed for each commission, date and sales time. */
object CommissionManager {
    data class SalesResult(val amount: Int, val isLose: Boolean, val payoutTarget: String?, val winningNumber: String?)

    internal val results = mutableMapOf<Triple<String, LocalDate, String>, SalesResult>()

    fun setSalesResultAsync(
        employeeId: String,
        dateKey: LocalDate,
        timeText: String,
        amount: Int,
        isLose: Boolean,
        payoutTarget: String?,
        winningNumber: String?
    ) {
        results[Triple(employeeId, dateKey, timeText)] = SalesResult(amount, isLose, payoutTarget, winningNumber)
    }
}
