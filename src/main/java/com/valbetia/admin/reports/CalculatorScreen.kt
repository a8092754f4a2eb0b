/*
 * Builds an admin screen that totals sales, commission and prize payouts over a chosen date range
 * and sales time, then shows the net result together with a break figure. CalculatorScreen keeps
 * the range as yyyy-MM-dd strings and the selected sales-time id, or "all", in remembered state.
 * It passes them to ProfitLossCard, which recomputes through calculateSummary whenever any of them
 * or appState.refreshKey changes. calculateSummary walks every submitted date in the range and
 * every selected sales time, reading entries and winning numbers from the stores. It returns a
 * SummaryResult whose net is a magnitude plus a profit flag, which the card turns back into a
 * signed number so it can add the break value for the final Total row.
 */
package com.valbetia.admin.reports

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.R
import com.valbetia.admin.breaks.BreakProfitLossHolder
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Owns the filter state. Both dates start at today, and the time filter starts at the id
 * SellerPrefs reports as current; the menu can later set it to "all".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalculatorScreen(
    appState: AppState,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val today = LocalDate.now()
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    // Dates are kept as yyyy-MM-dd strings because the date picker and calculateSummary both parse
    // and compare them in that form.
    var startDate by remember { mutableStateOf(today.format(formatter)) }
    var endDate by remember { mutableStateOf(today.format(formatter)) }

    // Read once while this screen stays in composition, so sales times added elsewhere meanwhile
    // do not appear in the menu until the screen is recreated.
    val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    var timeFilter by remember { mutableStateOf(SellerPrefs.getCurrentSalesTimeId(context)) }
    var timeDropdownExpanded by remember { mutableStateOf(false) }
    // null means no picker is open; true edits startDate and false edits endDate.
    var pickingStart by remember { mutableStateOf<Boolean?>(null) }
    // Only ever incremented to change the key around the picker, so its value itself carries no
    // meaning.
    var pickCount by remember { mutableStateOf(0) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ဂဏန်းတွက်") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(id = R.drawable.back),
                            contentDescription = "Back"
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Time filter card
            Card(
                modifier = Modifier.fillMaxWidth(),
                elevation = CardDefaults.cardElevation(4.dp)
            ) {
                Box(modifier = Modifier.padding(16.dp)) {
                    TextButton(onClick = { timeDropdownExpanded = true }) {
                        // Falls back to the raw id when no sales time matches it, which is what
                        // happens for "all" because it is not a stored id.
                        Text(salesTimes.find { it.id == timeFilter }?.name ?: timeFilter)
                    }
                    DropdownMenu(
                        expanded = timeDropdownExpanded,
                        onDismissRequest = { timeDropdownExpanded = false }
                    ) {
                        DropdownMenuItem(
                            text = { Text("All") },
                            onClick = {
                                timeFilter = "all"
                                timeDropdownExpanded = false
                            }
                        )
                        salesTimes.forEach { time ->
                            DropdownMenuItem(
                                text = { Text(time.name) },
                                onClick = {
                                    timeFilter = time.id
                                    timeDropdownExpanded = false
                                }
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Date range: each button opens the picker for its end of the range
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                TextButton(onClick = { pickingStart = true; pickCount++ }) { Text(startDate) }
                TextButton(onClick = { pickingStart = false; pickCount++ }) { Text(endDate) }
            }
            pickingStart?.let { start ->
                // A new key on every click shows the picker again, even after a cancel.
                key(pickCount) {
                    // Opens on the current value of the end being edited, so the dialog starts at
                    // the date already chosen.
                    ShowDatePickerDialog(context, if (start) startDate else endDate) {
                        // pickingStart is cleared only when a date is confirmed. After a cancel it
                        // stays set, so the picker stays in composition until the next click
                        // replaces it.
                        if (start) startDate = it else endDate = it
                        pickingStart = null
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Calculation Card
            ProfitLossCard(appState, startDate, endDate, timeFilter)
        }
    }
}

/**
 * Shows a platform DatePickerDialog for as long as this composable is in composition and reports
 * the chosen day back as a yyyy-MM-dd string. initialDate must be in that form or LocalDate.parse
 * throws.
 */
@Composable
fun ShowDatePickerDialog(context: Context, initialDate: String, onDateSelected: (String) -> Unit) {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val date = LocalDate.parse(initialDate, formatter)
    val calendar = Calendar.getInstance()
    // Calendar months are zero-based, so the ISO month is shifted down by one; a March date
    // becomes month index 2.
    calendar.set(date.year, date.monthValue - 1, date.dayOfMonth)

    val datePickerDialog = DatePickerDialog(
        context,
        { _: DatePicker, year: Int, month: Int, day: Int ->
            val selectedCal = LocalDate.of(year, month + 1, day)
            // The listener's month is zero-based too, which is why it was shifted back up by one
            // just before formatting.
            val formattedDate = selectedCal.format(formatter)
            onDateSelected(formattedDate)
        },
        calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)
    )

    // Keyed on Unit, the effect shows the dialog once on entering composition and dismisses it on
    // leaving, for example when the caller's key changes or pickingStart becomes null.
    DisposableEffect(Unit) {
        datePickerDialog.show()
        onDispose { datePickerDialog.dismiss() }
    }
}

/**
 * Renders the summary for the given filter. Only the summary is remembered, so the display rate
 * and the break values are read again on every recomposition.
 */
@Composable
fun ProfitLossCard(
    appState: AppState,
    startDate: String,
    endDate: String,
    timeFilter: String
) {
    val context = LocalContext.current
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
        val timeName =
            if (timeFilter == "all") "All" else salesTimes.find { it.id == timeFilter }?.name

        Text(
            text = "အချုပ်",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )

        // LocalDate.parse without a formatter expects the ISO date form, the same yyyy-MM-dd shape
        // the state holds. A single day shows one date; otherwise both ends are joined with the
        // range words.
        val dateRangeText = if (startDate == endDate) {
            LocalDate.parse(startDate).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy"))
        } else {
            LocalDate.parse(startDate)
                .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy")) + " မှ " + LocalDate.parse(
                endDate
            )
                .format(DateTimeFormatter.ofPattern("dd-MMM-yyyy")) + " ထိ"
        }
        Text(
            text = "$dateRangeText ($timeName)",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )

        // Recomputed only when the range, the filter or appState.refreshKey changes. Without
        // refreshKey among the keys, entries or winning numbers saved elsewhere would not show
        // until the filter changed.
        val summaryData = remember(startDate, endDate, timeFilter, appState.refreshKey) {
            calculateSummary(context, startDate, endDate, timeFilter)
        }

        // A winning number only makes sense for one date and one sales time, which are also the
        // only cases in which calculateSummary fills it in.
        if (summaryData.winningNumber.isNotBlank() && startDate == endDate && timeFilter != "all") {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = "ထွက်ဂဏန်း: ", style = MaterialTheme.typography.bodyLarge)
                Text(
                    text = summaryData.winningNumber,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = Color(0xFF2E7D32),
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }

        SummaryRow("စုစုပေါင်းရောင်းကြေး", summaryData.totalSales.toString())
        // For "all" no single rate applies because each sales time may carry its own commission,
        // so the title shows no percentage. Otherwise the rate is rounded for display, e.g. 12.5
        // shows as 13%.
        val rateForDisplay = if (timeFilter != "all") {
            val st = salesTimes.find { it.id == timeFilter }
            if (st != null) st.commission.toFloat() else SellerPrefs.getCommissionRate(context)
        } else null
        val commissionTitle =
            if (rateForDisplay != null) "ကော်မရှင်ခ (${rateForDisplay.roundToInt()}%)" else "ကော်မရှင်ခ"
        SummaryRow(commissionTitle, summaryData.commission.toString())
        SummaryRow("ကော်နုတ်ပီးကျန်ငွေ", summaryData.netAfterCommission.toString())

        // The bracketed stake is only shown when it is above zero.
        SummaryRow(
            "ပေါက်သီး ဒဲ့ " + if (summaryData.winningStake > 0) "(${summaryData.winningStake} ဘိုး)" else "",
            summaryData.winningPayout.toString(),
            amountColor = Color(0xFF2E7D32)
        )
        SummaryRow(
            "တွတ် " + if (summaryData.neighborStake > 0) "(${summaryData.neighborStake} ဘိုး)" else "",
            summaryData.neighborPayout.toString(),
            amountColor = Color(0xFF2E7D32)
        )

        Divider(color = Color.Gray, thickness = 1.dp)

    // netProfitLoss is a magnitude, so the profit flag alone decides the title and colour; a
    // result of zero counts as profit.
    val profitLossTitle = if (summaryData.isProfit) "အသားတင် (အမြတ်)" else "အသားတင် (အရှုံး)"
    val profitLossColor =
            if (summaryData.isProfit) Color(0xFF2E7D32) else Color(0xFFD32F2F)
    SummaryRow(
        profitLossTitle,
            summaryData.netProfitLoss.toString(),
            amountColor = profitLossColor,
            isBold = true
        )

        // Break row included in the total summary
        // The break figure is read for the chosen sales time; "all" adds up every time's break.
        val breakPL = if (timeFilter == "all") salesTimes.sumOf { BreakProfitLossHolder.get(context, it.id) }
            else BreakProfitLossHolder.get(context, timeFilter)
        // A break value of exactly zero is shown as profit with a plus sign. The amount is printed
        // as its absolute value, so the sign comes only from breakSign.
        val breakTitle = if (breakPL >= 0) "ဘရိတ် (အမြတ်)" else "ဘရိတ် (အရှုံး)"
        val breakColor = if (breakPL >= 0) Color(0xFF2E7D32) else Color(0xFFD32F2F)
        val breakSign = if (breakPL >= 0) "+ " else "- "
        SummaryRow(breakTitle, breakSign + abs(breakPL), amountColor = breakColor, isBold = true)

        // Compute signed totals and show Total row below Break
        val signedMain = if (summaryData.isProfit) summaryData.netProfitLoss else -summaryData.netProfitLoss
        // The main result is turned back into a signed value before the break is added. For
        // example, a loss of 5000 with a break of +2000 gives -3000, shown as a Total loss of "-
        // 3000".
        val totalSigned = signedMain + breakPL
        val totalIsProfit = totalSigned >= 0
        val totalTitle = if (totalIsProfit) "Total    အမြတ်" else "Total    အရှုံး"
        val totalColor = if (totalIsProfit) Color(0xFF2E7D32) else Color(0xFFD32F2F)
        val totalSign = if (totalSigned >= 0) "+ " else "- "
        Divider(color = Color.Gray, thickness = 1.dp)
        SummaryRow(totalTitle, totalSign + abs(totalSigned), amountColor = totalColor, isBold = true)
    }
}

/**
 * Lays out one label-and-amount line with the label at the start and the amount at the end. isBold
 * raises both texts to 18sp bold, while amountColor affects only the amount.
 */
@Composable
private fun SummaryRow(
    title: String,
    amount: String,
    amountColor: Color = Color.Unspecified,
    isBold: Boolean = false
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = title,
            fontSize = if (isBold) 18.sp else 16.sp,
            fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal
        )
        Text(
            text = amount,
            color = amountColor,
            fontSize = if (isBold) 18.sp else 16.sp,
            fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * For each date and each selected sales time, adds the entries' amounts to sales. When a winning
 * number is set, it also adds payouts for exact hits and for neighbours. Commission is then taken
 * from sales, and the net is sales minus commission minus payouts.
 */
private fun calculateSummary(
    context: Context,
    startDate: String,
    endDate: String,
    timeFilter: String
): SummaryResult {
    // The range test compares strings, which matches date order because yyyy-MM-dd sorts lexically
    // the same way as chronologically, provided submission dates use that form too. If startDate
    // is after endDate, nothing matches and every total is zero.
    val allDates = CommissionStore.getAllSubmissions().map { it.date }.distinct().filter { it in startDate..endDate }
    val salesTimes = SalesTimeStore.getSalesTimes(context)
    // A single filter id is used even if no sales time has it; the per-time lookups below then
    // fall back to SellerPrefs values.
    val timesToIterate = if (timeFilter == "all") salesTimes.map { it.id } else listOf(timeFilter)

    var totalSales = 0
    var totalWinningPayout = 0
    var totalNeighborPayout = 0
    var totalWinningStake = 0
    var totalNeighborStake = 0

    val perTimeSales = mutableMapOf<String, Int>()

    for (date in allDates) {
        for (timeId in timesToIterate) {
            val allEntries = CommissionStore.getAllEntriesForDateAndTime(context, date, timeId)
            // Entries are pairs of number and amount, and the day's total counts every entry
            // whether or not it won.
            val dailyTotal = allEntries.sumOf { it.second }
            totalSales += dailyTotal
            // Kept per sales time so that "all" can later apply each time's own commission rate.
            perTimeSales[timeId] = (perTimeSales[timeId] ?: 0) + dailyTotal

            val winningNumber = WinningNumberStore.getWinningNumber(context, date, timeId)
            val salesTime = salesTimes.find { it.id == timeId }
            // An unknown sales time uses the seller's compensation rate for hits and pays nothing
            // on neighbours.
            val multiplier = salesTime?.multiplier ?: SellerPrefs.getCompensationRate(context)
            val neighborMultiplier = salesTime?.neighborMultiplier ?: 0

            if (winningNumber.isNotBlank()) {
                // Amounts for the same number are summed, so repeated entries of one number count
                // as one combined stake.
                val entryMap = allEntries.groupBy { it.first }.mapValues { it.value.sumOf { e -> e.second } }

                val winningNumberStake = entryMap[winningNumber] ?: 0
                totalWinningStake += winningNumberStake

                // Neighbours are the numbers one above and one below, wrapping at 1000, plus the
                // other orderings of the winning digits; 123 gives 124, 122, 132, 213, 231, 312
                // and 321. The set removes duplicates, and the winning number itself is never
                // included, so no stake counts both as a hit and as a neighbour.
                val (headN, tailN) = neighborsOf(winningNumber)
                val perms = permutationsOf3(winningNumber).filter { it != winningNumber }.toSet()
                val neighborSet =
                    (setOf(headN, tailN) + perms).filter { it.isNotBlank() }.toSet()
                val neighborTotal = neighborSet.sumOf { entryMap[it] ?: 0 }
                totalNeighborStake += neighborTotal

                // Payout is stake times multiplier; a stake of 100 with a multiplier of 80 pays
                // 8000.
                totalWinningPayout += winningNumberStake * multiplier
                totalNeighborPayout += neighborTotal * neighborMultiplier
            }
        }
    }

    val commissionAmount: Int
    if (timeFilter != "all") {
        val salesTime = salesTimes.find { it.id == timeFilter }
        val rate = salesTime?.commission?.toFloat() ?: SellerPrefs.getCommissionRate(context)
        // The result is truncated toward zero after the percentage is applied, so sales of 12345
        // at 10% give 1234.
        commissionAmount = (totalSales * rate / 100f).toInt()
    } else {
        // Each time's commission is truncated on its own before summing, so the total can be
        // slightly lower than applying the rates to the grand total.
        commissionAmount = perTimeSales.entries.sumOf { (timeId, sales) ->
            val st = salesTimes.find { it.id == timeId }
            val rate = st?.commission?.toFloat() ?: SellerPrefs.getCommissionRate(context)
            (sales * rate / 100f).toInt()
        }
    }
    val afterCommission = totalSales - commissionAmount
    val totalPayoutsToShow = totalWinningPayout + totalNeighborPayout
    val diff = afterCommission - totalPayoutsToShow
    // Only the magnitude is returned; the sign lives in isProfit, with zero counted as profit.
    val displayNetProfitLoss = abs(diff)
    val isProfit = diff >= 0

    var winningNumber = ""
    if (startDate == endDate && timeFilter != "all") {
        // Read straight from the store for that date, whether or not any submissions exist for it.
        winningNumber = WinningNumberStore.getWinningNumber(context, startDate, timeFilter)
    }

    return SummaryResult(
        totalSales = totalSales,
        commission = commissionAmount,
        netAfterCommission = afterCommission,
        winningStake = totalWinningStake,
        neighborStake = totalNeighborStake,
        winningPayout = totalWinningPayout,
        neighborPayout = totalNeighborPayout,
        netProfitLoss = displayNetProfitLoss,
        isProfit = isProfit,
        winningNumber = winningNumber
    )
}

/**
 * Returns an empty pair for a string that is not an integer, and the caller filters those out.
 * Adding cap before the modulo keeps the lower neighbour in range, so 000 gives 001 and 999, and
 * 999 gives 000 and 998, each zero-padded to three digits.
 */
private fun neighborsOf(num: String): Pair<String, String> {
    val n = num.toIntOrNull() ?: return Pair("", "")
    val cap = 1000
    val headVal = (n + 1) % cap
    val tailVal = (n + cap - 1) % cap
    val head = String.format("%03d", headVal)
    val tail = String.format("%03d", tailVal)
    return Pair(head, tail)
}

/**
 * Any string that is not exactly three characters long gives no permutations. Building a set
 * collapses repeats, so 112 yields 112, 121 and 211, and 111 yields only itself.
 */
private fun permutationsOf3(num: String): Set<String> {
    if (num.length != 3) return emptySet()
    val d0 = num[0]
    val d1 = num[1]
    val d2 = num[2]
    return setOf(
        "" + d0 + d1 + d2,
        "" + d0 + d2 + d1,
        "" + d1 + d0 + d2,
        "" + d1 + d2 + d0,
        "" + d2 + d0 + d1,
        "" + d2 + d1 + d0
    )
}

/**
 * netProfitLoss holds the absolute difference while isProfit carries its sign. winningNumber is
 * blank unless one date and one specific sales time were chosen.
 */
data class SummaryResult(
    val totalSales: Int,
    val commission: Int,
    val netAfterCommission: Int,
    val winningStake: Int,
    val neighborStake: Int,
    val winningPayout: Int,
    val neighborPayout: Int,
    val netProfitLoss: Int,
    val isProfit: Boolean,
    val winningNumber: String
)
