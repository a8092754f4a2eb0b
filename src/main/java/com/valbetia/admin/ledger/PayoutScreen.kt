/*
 * Shows the stake total for each number in the selected date and sales time. The user can filter
 * the list, see the winning number and its related numbers marked, export the list as a PDF, open
 * the customers who staked a number, and estimate profit or loss. PayoutScreen holds the
 * navigation state: a non-null selectedNumber shows NumberDetailScreen, showEstimator shows
 * ProfitEstimatorScreen, and each returns through its onBack lambda. Totals come from
 * appState.aggregatedNumbersForToday and per-customer rows from appState.allLists. The date and
 * sales time come from SellerPrefs and SalesTimeStore. neighborsOf and permutationsOf3 build the
 * set of numbers marked as related to the winning number.
 */
package com.valbetia.admin.ledger

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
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
import com.valbetia.admin.store.SalesTimeStore
import com.valbetia.admin.store.SellerPrefs
import com.valbetia.admin.store.WinningNumberStore

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PayoutScreen(
    appState: AppState,
    onBack: () -> Unit
) {
    // Kept as the State object, not only as a delegate, because PayoutScreenTopBarActions receives
    // it directly; the delegate below reads and writes that same state.
    val sortByAmountState = remember { mutableStateOf(true) }
    var sortByAmount by sortByAmountState
    var numberFilter by remember { mutableStateOf("") }
    var selectedNumber by remember { mutableStateOf<String?>(null) }
    var showEstimator by remember { mutableStateOf(false) }

    // Each handler is enabled only while its sub-screen is showing, so system back closes that
    // sub-screen instead of reaching onBack and leaving the payout list.
    BackHandler(showEstimator) { showEstimator = false }
    BackHandler(selectedNumber != null) { selectedNumber = null }

    val context = LocalContext.current
    // Read from preferences on each recomposition rather than remembered, so a changed date or
    // sales time is picked up the next time this recomposes.
    val selectedDate = SellerPrefs.getSelectedDate(context)
    val salesTimeId = SellerPrefs.getCurrentSalesTimeId(context)
    val allSalesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    // Falls back to an empty name when the current id matches no stored sales time.
    val salesTimeName = allSalesTimes.find { it.id == salesTimeId }?.name ?: ""

    // Seeds every two-digit key "00" to "99" with 0, then overwrites those keys with today's
    // totals. Keys outside that range are added as new entries, so the list can hold more than 100
    // pairs. The list is rebuilt only when refreshKey, the date string or the time in appState
    // changes.
    val aggregatedNumbers = remember(appState.refreshKey, appState.currentDateString, appState.currentTime) {
        val map = (0..99).associateBy({ it.toString().padStart(2, '0') }, { 0 }).toMutableMap()
        appState.aggregatedNumbersForToday.forEach { (num, amount) ->
            map[num] = amount
        }
        map.toList()
    }

    // Amount order puts the largest stake first; the other order compares keys as strings, which
    // matches numeric order only among keys of equal length.
    val sortedNumbers = remember(aggregatedNumbers, sortByAmount) {
        if (sortByAmount) aggregatedNumbers.sortedByDescending { it.second }
        else aggregatedNumbers.sortedBy { it.first }
    }

    val displayedNumbers = remember(sortedNumbers, numberFilter) {
        // Zero-amount entries, including every seeded one left at 0, are always dropped. With a
        // filter, keys are matched by prefix and re-sorted by amount whatever the toggle says; for
        // example, filter "1" keeps "10" to "19" and any three-digit key starting with 1.
        if (numberFilter.isBlank()) sortedNumbers.filter { it.second > 0 }
        else sortedNumbers.filter { it.first.startsWith(numberFilter) && it.second > 0 }.sortedByDescending { it.second }
    }

    // Keyed on refreshKey as well, so bumping it rereads the store even when the date and sales
    // time are unchanged.
    val winningNumber = remember(selectedDate, salesTimeId, appState.refreshKey) {
        WinningNumberStore.getWinningNumber(context, selectedDate, salesTimeId)
    }

    // Permutations and +/-1 neighbours of the winning number
    val neighborAndPermNumbers = remember(winningNumber) {
        if (winningNumber.isBlank()) emptySet()
        else {
            val (up, down) = neighborsOf(winningNumber)
            // For "123" this gives the five other orderings plus "124" and "122", seven numbers in
            // all. For "111" the permutations collapse to the number itself, so only "112" and
            // "110" remain. A two-digit "05" has no permutations and gives "006" and "004". A
            // non-numeric value yields empty neighbours, which the blank filter removes.
            permutationsOf3(winningNumber).filter { it != winningNumber }.let { (it + up + down).filter { v -> v.isNotBlank() } }.toSet()
        }
    }

    // Once a winning number exists, the rows are only that number and its related numbers, with
    // amounts taken from the full aggregation (0 when absent). The search filter and sort toggle
    // then no longer change the rows. Without a winning number the rows are displayedNumbers,
    // re-sorted by amount when the toggle is on.
    val roundNumbers = remember(aggregatedNumbers, displayedNumbers, winningNumber, neighborAndPermNumbers, sortByAmount) {
        if (winningNumber.isNotBlank()) {
            val source = aggregatedNumbers.toMap()
            // The winning number comes first; neighborAndPermNumbers is a set that already
            // excludes it, so every key is unique, as the keyed LazyColumn below requires.
            buildList { add(winningNumber to (source[winningNumber] ?: 0)); addAll(neighborAndPermNumbers.map { n -> n to (source[n] ?: 0) }) }
        } else if (sortByAmount) {
            displayedNumbers.sortedByDescending { it.second }
        } else {
            displayedNumbers
        }
    }

    // The footer count and total and all three exports use displayedNumbers, not roundNumbers.
    // With a winning number set, they therefore describe the filtered list rather than the rows on
    // screen.
    val totalAmount = remember(displayedNumbers) { displayedNumbers.sumOf { it.second } }

    // The estimator is checked before the detail view. PayoutScreen stays composed while either
    // sub-screen shows, so the filter, sort and remembered lists above survive the round trip.
    if (showEstimator) {
        ProfitEstimatorScreen(appState = appState, onBack = { showEstimator = false })
    } else if (selectedNumber != null) {
        // selectedNumber is non-null in this branch, as the condition just above checks.
        NumberDetailScreen(
            appState = appState,
            number = selectedNumber!!,
            onBack = { selectedNumber = null }
        )
    } else {
        // Share passes the produced file to shareFile. Download saves it under a name stamped with
        // System.currentTimeMillis, so saves made in different milliseconds get different names.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("ပေးငွေစာရင်း (Payout)", maxLines = 1) },
                    navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") } },
                    actions = {
                        IconButton(onClick = {
                            exportPayoutListToPdf(context, displayedNumbers, totalAmount, sortByAmount, onShare = null, onSave = {})
                            Toast.makeText(context, "စာရင်းပုံနှိပ်အဖြစ် တင်ပို့ပြီးပါပြီ", Toast.LENGTH_SHORT).show()
                        }) {
                            Icon(Icons.Default.Print, "Print")
                        }
                        IconButton(onClick = {
                            exportPayoutListToPdf(context, displayedNumbers, totalAmount, sortByAmount, onShare = { shareFile(context, it, "PayoutList.pdf", "Share PDF") }, onSave = {})
                        }) {
                            Icon(Icons.Default.Share, "Share")
                        }
                        IconButton(onClick = {
                            exportPayoutListToPdf(context, displayedNumbers, totalAmount, sortByAmount, onShare = null, onSave = { file -> savePdfToDownloads(context, file, "PayoutList_${System.currentTimeMillis()}.pdf") })
                            Toast.makeText(context, "PDF အား Downloads ဒေါ်ရင်ကွက်သို့ သိမ်းဆည်းပြီးပါပြီ", Toast.LENGTH_SHORT).show()
                        }) {
                            Icon(Icons.Default.Download, "Download PDF")
                        }
                        PayoutScreenTopBarActions(context, displayedNumbers, totalAmount, sortByAmountState)
                        IconButton(onClick = { showEstimator = true }) {
                            Icon(Icons.Default.Calculate, "Estimator")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF192A56),
                        titleContentColor = Color.White,
                        actionIconContentColor = Color.White
                    )
                )
            },
            containerColor = Color(0xFFF5F6FA)
        ) { paddingValues ->
            Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp)) {
                Row(modifier = Modifier.fillMaxWidth().background(Color(0xFFDCDDE1)).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("နေ့စွဲ : $selectedDate ($salesTimeName)", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // Input is cut to its first three characters before it reaches
                    // displayedNumbers.
                    OutlinedTextField(value = numberFilter, onValueChange = { numberFilter = it.take(3) }, modifier = Modifier.weight(0.5f), label = { Text("ရှာရန်") }, singleLine = true)
                }
                Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF192A56)).padding(vertical = 8.dp)) {
                    Text("ဂဏန်းများ", modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    Text("ပမာဏ", modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
                LazyColumn(modifier = Modifier.weight(1f)) {
                    // Keyed by number, so rows keep their identity when sorting or filtering
                    // reorders the list.
                    items(roundNumbers, key = { it.first }) { item ->
                        val isWin = item.first == winningNumber
                        // Excluding the winning number here means a row is never labelled both (W)
                        // and (N).
                        val isNb = neighborAndPermNumbers.contains(item.first) && item.first != winningNumber
                        // Tapping any row, including a related number with amount 0, opens
                        // NumberDetailScreen for that number.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    when { isWin -> Color(0xFFE1F5FE); isNb -> Color(0xFFF5F5F5); else -> Color.Transparent }
                                )
                                .clickable { selectedNumber = item.first }
                                .padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("${item.first}${if (isWin) " (W)" else if (isNb) " (N)" else ""}", modifier = Modifier.weight(1f), textAlign = TextAlign.Center, color = if (isWin) Color(0xFF01579B) else if (isNb) Color.Gray else Color.Unspecified, fontWeight = if (isWin) FontWeight.ExtraBold else FontWeight.Normal)
                            Text(item.second.toString(), modifier = Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = if (isWin) FontWeight.ExtraBold else if (isNb) FontWeight.Normal else FontWeight.Bold)
                        }
                    }
                }
                Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF192A56)).padding(vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // Counts only entries with a positive amount that pass the current filter.
                    Text(text = "အကွက်ရေ: ${displayedNumbers.size}", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp, modifier = Modifier.padding(start = 16.dp))
                    Text(text = "စုစုပေါင်း: $totalAmount", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 18.sp, modifier = Modifier.padding(end = 16.dp))
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NumberDetailScreen(
    appState: AppState,
    number: String,
    onBack: () -> Unit
) {
    // Reads the date and sales time from the same preferences PayoutScreen uses, so the header
    // matches the list it was opened from.
    val context = LocalContext.current
    val selectedDate = SellerPrefs.getSelectedDate(context)
    val salesTimeId = SellerPrefs.getCurrentSalesTimeId(context)
    val allSalesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    val salesTimeName = allSalesTimes.find { it.id == salesTimeId }?.name ?: ""

    // Lists are matched only by sales time id, not by date, and only entries with a positive
    // amount for this exact number are kept. A customer who has the number in two lists, or twice
    // in one list, gets two rows, because amounts are not summed.
    val customers = remember(appState.allLists, salesTimeId, number) {
        appState.allLists
            .filter { it.time == salesTimeId }
            .flatMap { list ->
                list.items.filter { it.first == number && it.second > 0 }
                    .map { list.customerName to it.second }
            }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("ကိုင်လူစာရင်း", maxLines = 1) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF192A56), titleContentColor = Color.White)
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth().background(Color(0xFFDCDDE1)).padding(8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("နေ့စွဲ : $selectedDate ($salesTimeName)", fontWeight = FontWeight.Bold)
                Text(number, fontWeight = FontWeight.Bold, fontSize = 20.sp)
            }
            Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF192A56)).padding(vertical = 8.dp)) {
                Text("အမည်", modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("ပမာဏ", modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
            LazyColumn(modifier = Modifier.weight(1f)) {
                // No item key is given, so rows are tracked by position; customer names can
                // repeat.
                items(customers) { item ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(item.first, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                        Text(item.second.toString(), modifier = Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfitEstimatorScreen(
    appState: AppState,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val selectedDate = SellerPrefs.getSelectedDate(context)
    val salesTimeId = SellerPrefs.getCurrentSalesTimeId(context)
    val allSalesTimes = remember { SalesTimeStore.getSalesTimes(context) }
    val currentSalesTime = allSalesTimes.find { it.id == salesTimeId }
    // When the current sales time is not found, the commission defaults to 10 percent and the
    // multiplier to 80.
    val commissionRate = currentSalesTime?.commission ?: 10.0
    val multiplier = currentSalesTime?.multiplier ?: 80

    // Uses only the raw aggregated entries, without the zero-seeded "00" to "99" keys PayoutScreen
    // adds, sorted by number.
    val aggregated = remember(appState.refreshKey, appState.currentDateString, appState.currentTime) {
        appState.aggregatedNumbersForToday.toList().sortedBy { it.first }
    }

    val totalProfitAmount = remember(aggregated) {
        aggregated.sumOf { it.second }
    }
    // Commission is truncated toward zero: a total of 1234 at 10 percent gives 123.4, stored as
    // 123.
    val totalCommission = remember(totalProfitAmount, commissionRate) {
        ((totalProfitAmount * commissionRate) / 100).toInt()
    }
    val netProfit = remember(totalProfitAmount, totalCommission) {
        totalProfitAmount - totalCommission
    }

    // Each row compares the net takings of the whole round with the payout owed if that number
    // won. Example: a total of 10000 at 10 percent commission gives a net of 9000. A number with
    // 50 staked at multiplier 80 pays 4000 and leaves 5000; one with 200 staked pays 16000 and
    // gives -7000. sortedByDescending is stable, so equal amounts keep number order.
    val rows = remember(aggregated, commissionRate, multiplier, netProfit) {
        aggregated.filter { it.second > 0 }.map { (num, amt) ->
            val payout = amt * multiplier
            val profitLoss = netProfit - payout
            Triple(num, amt, profitLoss)
        }.sortedByDescending { it.second }
    }

    // Profit sums the positive rows and loss sums the negative ones, so lossSum is zero or
    // negative, and rows at exactly zero count in neither. Both sums are recomputed on every
    // recomposition.
    val profitSum = rows.filter { it.third > 0 }.sumOf { it.third }
    val lossSum = rows.filter { it.third < 0 }.sumOf { it.third }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("အကြမ်းခန့်မှန်း အမြတ်/အရှုံး") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Back") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF192A56), titleContentColor = Color.White)
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth().background(Color(0xFF192A56)).padding(vertical = 8.dp)) {
                Text("ဂဏန်းများ", modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("ပမာဏ", modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                Text("အရှုံး/အမြတ်", modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
            LazyColumn(modifier = Modifier.weight(1f)) {
                items(rows) { row ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        Text(row.first, modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                        Text(row.second.toString(), modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
                        // A value of zero is coloured like a profit, even though it is left out of
                        // both sums.
                        Text(row.third.toString(), modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
                            color = if (row.third < 0) Color(0xFFF44336) else Color(0xFF4CAF50), fontWeight = FontWeight.Bold)
                    }
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Row(modifier = Modifier.fillMaxWidth().background(Color(0xFFFFF176)).padding(8.dp)) {
                    Text("အမြတ် = $profitSum", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                }
                Row(modifier = Modifier.fillMaxWidth().background(Color(0xFFFFCDD2)).padding(8.dp)) {
                    Text("အရှုံး = $lossSum", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, color = Color(0xFFD32F2F))
                }
            }
        }
    }
}

internal fun neighborsOf(num: String): Pair<String, String> {
    // Any string that is not a whole number, blank included, yields two empty strings. Adding 999
    // instead of subtracting 1 keeps the remainder non-negative: "000" gives up "001" and down
    // "999", and "999" gives up "000".
    val n = num.toIntOrNull() ?: return "" to ""
    val up = (n + 1) % 1000
    val down = (n + 999) % 1000
    return "%03d".format(up) to "%03d".format(down)
}

internal fun permutationsOf3(num: String): Set<String> {
    // Only three-character input is permuted; anything else returns an empty set. Repeated digits
    // collapse in the set: "112" gives three entries and "123" gives six.
    if (num.length != 3) return emptySet()
    val d0 = num[0]
    val d1 = num[1]
    val d2 = num[2]
    return setOf(
        "$d0$d1$d2",
        "$d0$d2$d1",
        "$d1$d0$d2",
        "$d1$d2$d0",
        "$d2$d0$d1",
        "$d2$d1$d0"
    )
}

/** As PayoutScreen marks "(N)": the permutations other than the number itself, plus its +/-1 neighbours. */
internal fun neighborSetOf(winningNumber: String): Set<String> = if (winningNumber.isBlank()) emptySet() else {
    // Example: for "090" the other orderings are "009" and "900" and the neighbours are "091" and
    // "089", giving four numbers.
    val (up, down) = neighborsOf(winningNumber)
    (permutationsOf3(winningNumber) - winningNumber + up + down).filter { it.isNotBlank() }.toSet()
}
