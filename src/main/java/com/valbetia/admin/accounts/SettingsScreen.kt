/*
 * Lists commission cards for one sales time, or for all of them, and each card works out sales
 * totals, commission, winning payouts and a signed profit from stored submissions and winning
 * numbers. SettingsScreen holds the chosen time filter as state and ranks commissions by their
 * filtered sales total. Each commission then goes through CommissionListItem into
 * CommissionDetailCard. The card reads submissions from CommissionStore, winning numbers from
 * WinningNumberStore and multipliers from SalesTimeStore, then adds direct and neighbour payouts
 * using neighborsOf and permutationsOf3. It sends the resulting profit to CommissionManager.
 * appState.refreshKey is a key on the remembered computations, so a new value forces them to
 * recompute.
 */
package com.valbetia.admin.accounts

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.Commission
import com.valbetia.admin.CommissionActivity
import com.valbetia.admin.SalesTime
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.WinningNumberStore
import org.json.JSONObject
import java.time.LocalDate
import kotlin.math.abs

/**
 * Top-level screen: a time-filter button and a back button sit above a lazy list of commission
 * cards, with a picker dialog shown on demand.
 */
@Composable
fun SettingsScreen(
    appState: AppState,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Sales times are read once, when the screen enters composition, so times added later only
    // appear after the screen is composed again.
    val salesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    // The remember has no key, so the filter starts from appState.currentTime and then changes
    // only through the picker, not through later changes to appState.
    var timeFilter by remember { mutableStateOf(appState.currentTime) }
    var showSalesTimePicker by remember { mutableStateOf(false) }

    // The button label stays empty when no sales time has the filter's id, for example when the
    // filter is "all" and no sales time uses that id.
    val timeText = salesTimes.firstOrNull { it.id == timeFilter }?.name ?: ""

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedButton(
                onClick = { showSalesTimePicker = true },
                modifier = Modifier.height(36.dp).weight(1f),
                contentPadding = PaddingValues(4.dp)
            ) {
                Text(text = timeText, fontSize = 11.sp)
                Text(text = " ▼", fontSize = 8.sp)
            }
            Spacer(Modifier.width(4.dp))
            TextButton(
                onClick = onBack,
                contentPadding = PaddingValues(4.dp)
            ) {
            }
        }
        Spacer(Modifier.height(12.dp))

        // Each commission is ranked by the sum of its submission totals that match the filter,
        // with "all" matching every submission. The ranking is recomputed only when refreshKey or
        // the filter changes. For example, totals of 500, 1200 and 0 give the order 1200, 500, 0.
        val sortedCommissions = remember(appState.refreshKey, timeFilter) {
            CommissionActivity.staticCommissionList.map { c ->
                val totalSales = CommissionStore.getSubmissions(c.commissionId)
                    .filter { timeFilter == "all" || it.timeOfDay == timeFilter }
                    .sumOf { it.total }
                c to totalSales
            }.sortedByDescending { it.second }.map { it.first }
        }

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(sortedCommissions.size) { index ->
                CommissionListItem(sortedCommissions[index], appState, timeFilter)
            }
        }
    }

    // The dialog only writes timeFilter, and that change re-keys sortedCommissions and every card
    // below.
    if (showSalesTimePicker) {
        SalesTimePickerDialog(
            salesTimes = salesTimes,
            currentTimeFilter = timeFilter,
            onDismiss = { showSalesTimePicker = false },
            onSelect = { id ->
                timeFilter = id
            }
        )
    }
}

/**
 * Shows one full-width button per sales time and draws the current filter's entry in bold.
 */
@Composable
private fun SalesTimePickerDialog(
    salesTimes: List<SalesTime>,
    currentTimeFilter: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("" ) } },
        title = { },
        text = {
            Column {
                salesTimes.forEach { time ->
                    TextButton(
                        onClick = {
                            onSelect(time.id)
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(time.name ?: "", fontWeight = if (time.id == currentTimeFilter) FontWeight.Bold else null)
                    }
                }
            }
        }
    )
}

/**
 * Card for one commission under one time filter: it shows the amounts and the winning number, and
 * a long press copies a text summary to the clipboard.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CommissionDetailCard(
    commissionId: String,
    commissionName: String,
    commissionRateStr: String,
    appState: AppState,
    showWinningForSingleDay: Boolean,
    timeFilter: String
) {
    val context = LocalContext.current

    // Submissions are reloaded when the commission, the app's current time, refreshKey or the
    // filter changes, and are filtered the same way as in SettingsScreen.
    val submissions = remember(
        commissionId,
        appState.currentTime,
        appState.refreshKey,
        timeFilter
    ) {
        CommissionStore.getSubmissions(commissionId)
            .filter { timeFilter == "all" || it.timeOfDay == timeFilter }
    }

    val totalAmount = submissions.sumOf { it.total }
    // A rate that is not an integer counts as 0, so no commission is taken.
    val commissionRate = commissionRateStr.toIntOrNull() ?: 0
    // Integer arithmetic truncates the result. For example, 999 at rate 15 gives 14985 / 100 =
    // 149, which leaves 850 after commission.
    val commissionAmount = totalAmount * commissionRate / 100
    val afterCommission = totalAmount - commissionAmount

    // This lookup uses appState's current date and the raw filter. A blank result hides the
    // winning-number text and switches the copied summary to its no-winner line.
    val currentWinningNumber = remember(appState.currentDateString, timeFilter, appState.refreshKey) {
        WinningNumberStore.getWinningNumber(context, appState.currentDateString, timeFilter)
    }
    val hasWinningNumber = currentWinningNumber.isNotBlank()

    val salesTimes = SalesTimeStore.getSalesTimes(context)
    val currentSalesTime = salesTimes.firstOrNull { it.id == timeFilter }
    // Falls back to 80 when no sales time matches the filter, for example under "all".
    val selectedCompRate = currentSalesTime?.multiplier ?: 80 // Default fallback

    data class PayoutResult(
        val totalPayout: Int,
        val totalWinningStake: Int,
        val totalWinningPayout: Int,
        val totalNeighborStake: Int,
        val totalNeighborPayout: Int
    )

    // Payouts are worked out per distinct submission date and per sales time. Under "all", every
    // sales time is checked, so one card can add up several draws.
    val payoutSums = remember(
        submissions,
        appState.refreshKey,
        timeFilter,
        salesTimes
    ) {
        val datesInRange = submissions.map { it.date }.distinct()
        val timesToCheck = if (timeFilter == "all") salesTimes.map { it.id } else listOf(timeFilter)

        var totalPayout = 0
        var totalWinningStake = 0
        var totalWinningPayout = 0
        var totalNeighborStake = 0
        var totalNeighborPayout = 0

        for (dateStr in datesInRange) {
            for (salesTimeId in timesToCheck) {
                val dateWinningNumber = WinningNumberStore.getWinningNumber(context, dateStr, salesTimeId)
                // A date and time with no stored winning number adds nothing to any total.
                if (dateWinningNumber.isNotBlank()) {
                    val allEntries = submissions.filter {
                        it.date == dateStr && it.timeOfDay == salesTimeId
                    }.flatMap { it.blocks }.flatMap { it.entries }

                    // Adds up the stake per number over every entry in every block of the matching
                    // submissions. For example, two entries of 50 and 30 on "123" give a stake of
                    // 80.
                    val stakeMap = allEntries.groupBy { it.number }.mapValues { (_, entries) ->
                        entries.sumOf { it.amount }
                    }

                    val winStake = stakeMap[dateWinningNumber] ?: 0
                    totalWinningStake += winStake
                    
                    val st = salesTimes.find{it.id == salesTimeId}
                    // Direct wins use the sales time's multiplier, with 80 as the default.
                    // Neighbour wins use its neighbor multiplier, with 0 as the default, so a
                    // missing sales time pays nothing for neighbours.
                    val comp = st?.multiplier ?: 80
                    val neighborComp = st?.neighborMultiplier ?: 0

                    // Neighbors calculation
                    val (up, down) = neighborsOf(dateWinningNumber)
                    // The other orderings of the winning digits count as neighbours as well. For
                    // example, "112" gives {"121", "211"} once the number itself is removed.
                    val permSet = permutationsOf3(dateWinningNumber).filter { it != dateWinningNumber }.toSet()
                    // The union is a set, so a number that is both adjacent and a permutation is
                    // counted only once. Blank values from a non-numeric winning number are
                    // dropped next.
                    val neighborsAndPerms = setOf(up, down) + permSet
                    val neighborCandidates = neighborsAndPerms.filter { it.isNotBlank() }.toSet()

                    var currentNeighborStake = 0
                    for (n in neighborCandidates) {
                        currentNeighborStake += (stakeMap[n] ?: 0)
                    }

                    // For example, a stake of 100 on the winning number at multiplier 80 pays
                    // 8000.
                    val wPayout = winStake * comp
                    val nPayout = currentNeighborStake * neighborComp
                    
                    totalWinningPayout += wPayout
                    totalNeighborStake += currentNeighborStake
                    totalNeighborPayout += nPayout
                    
                    totalPayout += (wPayout + nPayout)
                }
            }
        }
        PayoutResult(totalPayout, totalWinningStake, totalWinningPayout, totalNeighborStake, totalNeighborPayout)
    }

    val winningStake = payoutSums.totalWinningStake
    val neighborStake = payoutSums.totalNeighborStake
    val winningPayoutAmount = payoutSums.totalWinningPayout
    val neighborPayoutAmount = payoutSums.totalNeighborPayout

    val payoutAmount = payoutSums.totalPayout
    // Positive when the payout is larger than the amount kept after commission. For example, a
    // payout of 8000 against 8500 kept gives -500.
    val profit = payoutAmount - afterCommission

    // Gives "ALL" for the "all" filter, and also when no sales time matches the filter.
    fun getCopyTimeText(): String {
        val allSalesTimes = SalesTimeStore.getSalesTimes(context)
        return if (timeFilter == "all") "ALL"
        else allSalesTimes.firstOrNull { it.id == timeFilter }?.name ?: "ALL"
    }

    // Passes hasLists as true, so the copied text includes the payout lines whenever a winning
    // number exists.
    fun buildDetailString(): String = buildDetailString(
        commissionName, totalAmount, commissionAmount, afterCommission,
        currentWinningNumber, winningPayoutAmount, profit, hasWinningNumber,
        appState.currentDateString, getCopyTimeText(), selectedCompRate, true,
        winningStake, neighborPayoutAmount, neighborStake
    )

    // A short click does nothing. A long click rebuilds the summary from the current values, puts
    // it on the primary clip and shows a toast.
    Card(
        Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = {},
                onLongClick = {
                    val text = buildDetailString()
                    val clip = ClipData.newPlainText("customer-detail", text)
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(clip)
                    Toast.makeText(context, "ကော်ပီ ယူပြီးပါပီ။", Toast.LENGTH_SHORT).show()
                }
            ),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(Modifier.padding(16.dp)) {
            // Date and winning number row
            val timeText = getCopyTimeText()
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "${appState.currentDateString} ( $timeText )",
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurface
                )
                if (hasWinningNumber) {
                    Text(
                        "ထွက်ဂဏန်း    $currentWinningNumber",
                        fontSize = 14.sp,
                        color = Color(0xFF2E7D32),
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Commission Name
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "အမည် :",
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    commissionName,
                    fontSize = 16.sp,
                    color = Color(0xFF2E7D32),
                    fontWeight = FontWeight.Bold
                )
            }

            // Financial details using Row with label-value pairs
            DetailRow(
                label = "စုစုပေါင်း ထိုးကြေး",
                value = "${totalAmount}ကျပ်"
            )
            DetailRow(
                label = "ကော်မရှင်ခ",
                value = "$commissionAmount ကျပ် ( $commissionRate% )"
            )
            DetailRow(
                label = "ကော်နူတ်ပီး",
                value = "$afterCommission ကျပ်"
            )
            DetailRow(
                label = "ပေါက်ဂဏန်း ( ဒဲ့ )",
                value = "$winningPayoutAmount ( $winningStake ဘိုး )"
            )
            DetailRow(
                label = "တွတ်",
                value = "$neighborPayoutAmount ( $neighborStake ဘိုး )"
            )

            Spacer(Modifier.height(8.dp))
            Text(
                "========================",
                modifier = Modifier.fillMaxWidth(),
                color = Color.Gray,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(8.dp))

            // Profit/Loss
            // Zero falls on the first label and colour.
            val (finalProfitLabel, finalProfitColor) = if (profit >= 0) {
                "အမြတ်" to Color(0xFF2E7D32)
            } else {
                "အရှုံး" to Color(0xFFD32F2F)
            }

            // Re-sends the result whenever one of the keys changes. The sign is carried by isLose,
            // so the amount is always non-negative. LocalDate.parse expects ISO yyyy-MM-dd text
            // and throws a DateTimeParseException on anything else.
            LaunchedEffect(commissionId, appState.currentDateString, timeFilter, profit, hasWinningNumber, currentWinningNumber) {
                CommissionManager.setSalesResultAsync(
                    employeeId = commissionId,
                    dateKey = LocalDate.parse(appState.currentDateString),
                    timeText = timeFilter,
                    amount = abs(profit),
                    isLose = profit < 0,
                    payoutTarget = null,
                    winningNumber = if (hasWinningNumber) currentWinningNumber else null
                )
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    finalProfitLabel,
                    color = finalProfitColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "${abs(profit)} ကျပ်",
                    color = finalProfitColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Puts a label on the left and its value on the right across the full width.
 */
@Composable
fun DetailRow(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            label,
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
            value,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Reads a date-keyed JSON map of results from SharedPreferences and returns "" when the date is
 * missing or the stored JSON cannot be parsed.
 */
fun getWinningNumberForDate(context: Context, dateStr: String, timeOfDay: String): String {
    val prefs = context.getSharedPreferences("seller_settings_prefs", Context.MODE_PRIVATE)
    // Only the exact value "morning" selects the morning map. Any other time, including "all",
    // reads the evening map.
    val key = if (timeOfDay == "morning") "morning_result_map" else "evening_result_map"
    val mapJson = prefs.getString(key, "{}") ?: "{}"
    return try {
        JSONObject(mapJson).optString(dateStr, "")
    } catch (e: Exception) { "" }
}

/**
 * Builds the plain-text summary that the card copies, with amounts grouped by "%,d" in the default
 * locale. For example, 1234567 becomes "1,234,567" in an English locale.
 */
fun buildDetailString(
    name: String,
    totalAmount: Int,
    commissionAmount: Int,
    afterCommission: Int,
    winningNumber: String,
    winningPayout: Int,
    profit: Int,
    hasWinningNumber: Boolean,
    date: String,
    time: String,
    compensationRate: Int,
    hasLists: Boolean = true,
    winningStake: Int = 0,
    neighborPayout: Int = 0,
    neighborStake: Int = 0
): String = buildString {
    appendLine("📅 $date ( $time )")
    if (hasWinningNumber) appendLine("\n🎉 ထွက်ဂဏန်း – $winningNumber")
    appendLine("\n👤 အမည် – $name")
    appendLine("\n💰 စုစုပေါင်း ထိုးကြေး – ${"%,d".format(totalAmount)} Ks")
    appendLine("\n💸 ကော်မရှင်ခ – ${"%,d".format(commissionAmount)} Ks")
    appendLine("🧾 ကော်နှုတ်ပီး – ${"%,d".format(afterCommission)} Ks")
    // When there is no winning number, or hasLists is false, a single fixed line replaces both
    // payout lines.
    if (hasWinningNumber && hasLists) {
        appendLine("\n🎯 ပေါက်ဂဏန်း ( ဒဲ့ ) – ${"%,d".format(winningPayout)} Ks ( $winningStake ဘိုး )")
        appendLine("\n🏆 တွတ်                        ${"%,d".format(neighborPayout)} ( $neighborStake ဘိုး )")
    } else {
        appendLine("\n🎯 ပေါက်ဂဏန်း ( ဒဲ့ ) – မပါ")
    }
    appendLine("\n=====================")
    val label = if (profit >= 0) "📈 အမြတ်" else "📉 အရှုံး"
    // Uses append rather than appendLine, so the text has no trailing newline. The label follows
    // the same rule as the card, where zero counts as non-negative.
    append("$label – ${"%,d".format(abs(profit))} Ks")
}

/**
 * Returns the numbers one above and one below, wrapping within 000–999 and padded to three digits.
 * For example, "000" gives ("001", "999") and "999" gives ("000", "998"). Non-numeric input gives
 * two blanks.
 */
private fun neighborsOf(num: String): Pair<String, String> {
    val n = num.toIntOrNull() ?: return "" to ""
    val up = (n + 1) % 1000
    // Adding 999 instead of subtracting 1 keeps the remainder non-negative for an input of 0.
    val down = (n + 999) % 1000
    return String.format("%03d", up) to String.format("%03d", down)
}

/**
 * Returns every ordering of exactly three characters, with repeated digits collapsing in the set.
 * For example, "112" yields three values and "777" yields one. Any other length yields an empty
 * set.
 */
private fun permutationsOf3(num: String): Set<String> {
    if (num.length != 3) return emptySet()
    val a = num[0]; val b = num[1]; val c = num[2]
    return setOf("$a$b$c", "$a$c$b", "$b$a$c", "$b$c$a", "$c$a$b", "$c$b$a")
}

/**
 * Passes a Commission's id, name and rate string into the detail card, with the list's current
 * filter.
 */
@Composable
fun CommissionListItem(commission: Commission, appState: AppState, timeFilter: String) {
    CommissionDetailCard(
        commissionId = commission.commissionId,
        commissionName = commission.name,
        commissionRateStr = commission.rate,
        appState = appState,
        showWinningForSingleDay = true,
        timeFilter = timeFilter
    )
}
