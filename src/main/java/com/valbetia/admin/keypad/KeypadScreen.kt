/*
 * Turns keypad taps into keyed lines of numbers with amounts, expands each line into (number,
 * amount) pairs and saves the collected lines as one submission. KeypadScreen holds every input
 * value in remembered state and passes those holders to keypadKeyHandler, keypadKeywordHandler and
 * keypadActionHandler. Those functions return the click lambdas that Keypad wires to its buttons,
 * while Keypad itself only draws the fields and reports taps. On OK the action handler runs
 * expandToEntries, appends a Batch and a matching UiEntry, adds the line's sum to the running
 * total and resets the inputs for the next number. Submit opens a dialog whose Save passes a copy
 * of the batches to onCommitSubmission (by default commitSubmission, which stores them, copies a
 * summary to the clipboard and shows a toast) and then finishes the activity.
 */
package com.valbetia.admin.keypad

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.view.SoundEffectConstants
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valbetia.admin.CommissionActivity
import com.valbetia.admin.ledger.AppState
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.Entry

/**
 * Hosts the whole keypad: the keyed list, the total with Submit, the confirmation dialog and the
 * Keypad itself. The state below is created with remember, so it lasts while this screen stays
 * composed and starts empty each time the screen enters composition. onCommitSubmission receives
 * the batches, a clipboard label and a toast text, so a caller can pass its own function in place
 * of commitSubmission.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KeypadScreen(
    commissionName: String,
    appState: AppState,
    onClose: () -> Unit,
    onCommitSubmission: (List<Batch>, String, String) -> Unit = ::commitSubmission
) {
    // Used by the OK action for its toast and by the Save button, which finishes it when it is an
    // Activity.
    val ctx = LocalContext.current
    // Shown after the commission name in the top bar title.
    val commissionId = "(12)"

    // --- Keypad state ---
    val numberInput = remember { mutableStateOf("") }
    // Main amount as typed. OK parses it with toIntOrNull, so an empty or too-long string counts
    // as 0.
    val amountDigits = remember { mutableStateOf("") }
    // Digits after the R or / separator. OK reads them only when reverse mode is on, and they
    // become the amount for every permutation other than the keyed number.
    val reverseAmountDigits = remember { mutableStateOf("") }
    // Gains one line per successful OK and stays in step with batches. Clear empties both lists,
    // while Save empties only batches.
    val displayEntries = remember { mutableStateListOf<UiEntry>() }
    // Running sum of every UiEntry amount added since the last Clear.
    val totalAmount = remember { mutableStateOf(0) }
    val showKeywords = remember { mutableStateOf(false) }

    // Null means no keyword, which sends expandToEntries down its plain and reverse branch. R, a /
    // tapped outside the number field, and OK all set it back to null.
    val selectedKeyword = remember { mutableStateOf<String?>(null) }
    // Decides where digit keys go and which branch DELETE and DELETE_ALL take. Tapping the number
    // or amount field sets it directly.
    val activeField = remember { mutableStateOf(ActiveField.Number) }
    // True after R, or after / outside the number field. OK, choosing a keyword, DELETE_ALL in the
    // amount, or DELETE on an empty reverse part turns it off.
    val isReverse = remember { mutableStateOf(false) }
    val editingReverse = remember { mutableStateOf(false) } // when true, editing reverse part of amount
    val amountUseSlash = remember { mutableStateOf(false) } // true => reverse separator '/', false => 'R'
    val newAmountExpected = remember { mutableStateOf(true) } // next digit starts a new pair if true
    val originalInputText = remember { mutableStateOf("") } // snapshot of keypad inputs before parsing
    // commit batches from keypad; these are held locally
    val batches = remember { mutableStateListOf<Batch>() }

    // Theme colors
    val primaryPurple = Color(0xFF4D2C91)
    val lightPurple = Color(0xFF6F42C1)
    val darkPurple = Color(0xFF311B92)
    val orangeAccent = Color(0xFFFB8C00)
    val redAccent = Color(0xFFE53935)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { keypadScreenTitle(commissionId = commissionId, commissionName = commissionName) },
                actions = {
                    keypadScreenActions(
                        displayEntries = displayEntries,
                        totalAmount = totalAmount,
                        batches = batches,
                        onClose = onClose
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = primaryPurple)
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(darkPurple), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Shared by the scroll effect and the LazyColumn, so a newly added line scrolls into
            // view.
            val listState = rememberLazyListState()
            // True from a Submit tap until Save, Cancel or a dismiss of the dialog.
            val showDialog = remember { mutableStateOf(false) }
            // Keyed on the list size, so the effect restarts after each added line. After Clear
            // the size is 0 and the effect does nothing.
            LaunchedEffect(displayEntries.size) { keypadListEffect(displayEntries, listState) }

            // ListView area with white content above dark area
            Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(8.dp).background(Color.White, RoundedCornerShape(8.dp))) {
                // The hint shows only until the first OK adds a line, and again after Clear.
                if (displayEntries.isEmpty()) {
                    Text("\u1005\u102c\u101b\u1004\u103a\u1038\u1011\u100a\u1037\u103a\u101b\u1014\u103a...", modifier = Modifier.align(Alignment.TopStart).padding(8.dp), color = Color.Gray)
                } else {
                    // The keys are the state holders themselves, which stay the same objects. The
                    // lambda is therefore built once and reads the list's current contents
                    // whenever it runs.
                    val listContent = remember(displayEntries, totalAmount, batches) { keypadListContent(displayEntries, totalAmount, batches) }
                    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 4.dp), state = listState, content = listContent)
                }
            }

            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { keypadIconClick() }) { keypadBackIcon(lightPurple) }
                }
                // The label shows totalAmount, which only OK and Clear change; each line in the
                // list shows its own sum.
                Text("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 = ${totalAmount.value}", color = Color.White)
                // Keyed on the dialog state holder, which never changes, so one lambda serves
                // every recomposition.
                val onSubmitClick = remember(showDialog) { keypadSubmitClick(showDialog) }
                Button(onClick = onSubmitClick, colors = ButtonDefaults.buttonColors(containerColor = primaryPurple)) { keypadSubmitLabel() }
            }

            // Confirmation dialog
            if (showDialog.value) {
                val onDialogDismiss = remember(showDialog) { keypadDismissClick(showDialog) }
                // The confirm lambda only forwards to onCommitSubmission. keypadConfirmButton
                // decides whether to call it, then clears the batches and finishes the activity.
                AlertDialog(onDismissRequest = onDialogDismiss, confirmButton = { val onConfirm = { entries: List<Batch>, clipboardLabel: String, successToast: String -> onCommitSubmission(entries, clipboardLabel, successToast) }; keypadConfirmButton(ctx, onConfirm, batches, showDialog) }, dismissButton = { keypadDismissButton(showDialog) }, title = { keypadDialogTitle() }, text = { keypadDialogText() })
            }

            // Keypad handlers for insert/backspace/keyword selection
            val onKeyClick = remember(activeField, selectedKeyword, numberInput, newAmountExpected, amountDigits, editingReverse, reverseAmountDigits) {
                // Remembered against holders that never change, so Keypad receives the same digit
                // lambda across recompositions.
                keypadKeyHandler(
                    activeField = activeField,
                    selectedKeyword = selectedKeyword,
                    numberInput = numberInput,
                    newAmountExpected = newAmountExpected,
                    amountDigits = amountDigits,
                    editingReverse = editingReverse,
                    reverseAmountDigits = reverseAmountDigits
                )
            }

            // Selecting a keyword resets any amount and reverse input, so a keyword line always
            // starts with a fresh amount.
            val onKeywordClickProcess = remember(selectedKeyword, isReverse, numberInput, activeField, amountDigits, reverseAmountDigits, editingReverse, amountUseSlash, newAmountExpected) {
                keypadKeywordHandler(
                    selectedKeyword = selectedKeyword,
                    isReverse = isReverse,
                    numberInput = numberInput,
                    activeField = activeField,
                    amountDigits = amountDigits,
                    reverseAmountDigits = reverseAmountDigits,
                    editingReverse = editingReverse,
                    amountUseSlash = amountUseSlash,
                    newAmountExpected = newAmountExpected
                )
            }

            // Built anew on every recomposition, but each copy closes over the same state holders,
            // so all copies act alike.
            val onActionClick = keypadActionHandler(ctx, activeField, numberInput, editingReverse, reverseAmountDigits, amountDigits, isReverse, selectedKeyword, amountUseSlash, originalInputText, batches, displayEntries, totalAmount, newAmountExpected)

            // Both lambdas only flip or clear showKeywords.
            val onOpenKeywordsToggle = remember(showKeywords) { keypadToggleKeywords(showKeywords) }
            val onCloseKeywords = remember(showKeywords) { keypadCloseKeywords(showKeywords) }

            // Arguments are positional and follow Keypad's parameter order, so inserting or moving
            // one shifts every argument after it.
            Keypad(
                onKeyClick,
                onActionClick,
                showKeywords.value,
                onOpenKeywordsToggle,
                onKeywordClickProcess,
                onCloseKeywords,
                numberInput.value,
                run {
                    // Rebuilt on each recomposition from the amount parts. For example, amount
                    // "100" and reverse "50" under R show "100R50".
                    buildString {
                        // base digits
                        append(amountDigits.value)
                        // A slash appears as soon as / is pressed, even with no reverse digits
                        // yet. R stays hidden until a reverse digit is keyed: "100" plus / shows
                        // "100/", but "100" plus R still shows "100".
                        if (reverseAmountDigits.value.isNotEmpty() || editingReverse.value && amountUseSlash.value) {
                            append(if (amountUseSlash.value) "/" else "R")
                            append(reverseAmountDigits.value)
                        }
                    }
                },
                selectedKeyword.value,
                activeField.value,
                { activeField.value = it },
                isReverse.value,
                KeypadColors(
                    background = darkPurple,
                    accent = lightPurple,
                    primary = primaryPurple,
                    danger = redAccent,
                    warning = orangeAccent,
                    content = Color.White
                )
            )
        }
    }
}

/**
 * Every read and write helper here just gets or sets the holder's value with no checks, and the
 * handlers route their state changes through them.
 */
internal fun readNumberInput(numberInputState: MutableState<String>): String = numberInputState.value
internal fun writeNumberInput(numberInputState: MutableState<String>, next: String) { numberInputState.value = next }

internal fun readAmountDigits(amountDigitsState: MutableState<String>): String = amountDigitsState.value
internal fun writeAmountDigits(amountDigitsState: MutableState<String>, next: String) { amountDigitsState.value = next }

internal fun readReverseAmountDigits(reverseAmountDigitsState: MutableState<String>): String = reverseAmountDigitsState.value
internal fun writeReverseAmountDigits(reverseAmountDigitsState: MutableState<String>, next: String) { reverseAmountDigitsState.value = next }

internal fun readTotalAmount(totalAmountState: MutableState<Int>): Int = totalAmountState.value
internal fun writeTotalAmount(totalAmountState: MutableState<Int>, next: Int) { totalAmountState.value = next }

internal fun readShowKeywords(showKeywordsState: MutableState<Boolean>): Boolean = showKeywordsState.value
internal fun writeShowKeywords(showKeywordsState: MutableState<Boolean>, next: Boolean) { showKeywordsState.value = next }

internal fun readSelectedKeyword(selectedKeywordState: MutableState<String>): String = selectedKeywordState.value
internal fun writeSelectedKeyword(selectedKeywordState: MutableState<String>, next: String) { selectedKeywordState.value = next }

private fun readIsBettingOn(isBettingOnState: MutableState<Boolean>): Boolean = isBettingOnState.value
private fun writeIsBettingOn(isBettingOnState: MutableState<Boolean>, next: Boolean) { isBettingOnState.value = next }

internal fun readActiveField(activeFieldState: MutableState<ActiveField>): ActiveField = activeFieldState.value
internal fun writeActiveField(activeFieldState: MutableState<ActiveField>, next: ActiveField) { activeFieldState.value = next }

internal fun readIsReverse(isReverseState: MutableState<Boolean>): Boolean = isReverseState.value
internal fun writeIsReverse(isReverseState: MutableState<Boolean>, next: Boolean) { isReverseState.value = next }

internal fun readEditingReverse(editingReverseState: MutableState<Boolean>): Boolean = editingReverseState.value
internal fun writeEditingReverse(editingReverseState: MutableState<Boolean>, next: Boolean) { editingReverseState.value = next }

internal fun readAmountUseSlash(amountUseSlashState: MutableState<Boolean>): Boolean = amountUseSlashState.value
internal fun writeAmountUseSlash(amountUseSlashState: MutableState<Boolean>, next: Boolean) { amountUseSlashState.value = next }

internal fun readNewAmountExpected(newAmountExpectedState: MutableState<Boolean>): Boolean = newAmountExpectedState.value
internal fun writeNewAmountExpected(newAmountExpectedState: MutableState<Boolean>, next: Boolean) { newAmountExpectedState.value = next }

internal fun readOriginalInputText(originalInputTextState: MutableState<String>): String = originalInputTextState.value
internal fun writeOriginalInputText(originalInputTextState: MutableState<String>, next: String) { originalInputTextState.value = next }

/**
 * Expands one keyed line into (number, amount) pairs. With no keyword, only 3-digit numbers
 * produce entries, optionally as every distinct permutation in reverse mode. With a keyword, the
 * branch of that name builds a fixed or number-derived set, each pair carrying amount. An empty
 * result makes the OK handler show a toast and keep the inputs.
 */
internal fun expandToEntries(
    numberInput: String,
    selectedKeyword: String?,
    amount: Int,
    reverseAmount: Int,   // 0 = no reverse enabled
    isReverse: Boolean,
    useSlash: Boolean,
): List<Pair<String, Int>> {
    // Entries keep insertion order, which is the order they are saved and summed.
    val results = mutableListOf<Pair<String, Int>>()
    // With neither amount positive nothing is built, so a line without an amount is rejected
    // before any keyword is looked at.
    if (amount <= 0 && reverseAmount <= 0) return results

    // Only 3-digit numbers count here. A 2-digit number with no keyword, or a number of any other
    // length, gives an empty list.
    if (selectedKeyword == null) {
        // No keyword selected. When reverse is on and numberInput is 3 digits,
        // expand all permutations.
        if (isReverse && numberInput.length == 3 && amount > 0) {
            // Map permutations to strings; the set keeps insertion order and
            // never emits the same 3-digit number twice.
            val perms = permutations(numberInput.toList())
                .map { it.joinToString("") }
                .toSet()
            // Example: "123" with amount 100 and reverse 50 gives six entries: 123 at 100 and the
            // other five at 50, a sum of 350. "121" gives only three entries, since its orderings
            // repeat.
            if (reverseAmount > 0) {
                // original gets amount, all other unique perms get reverseAmount
                perms.forEach { perm ->
                    results.add(perm to (if (perm == numberInput) amount else reverseAmount))
                }
            } else {
                // no reverse amount, everyone gets base amount
                perms.forEach { perm -> results.add(perm to amount) }
            }
        } else if (numberInput.length == 3 && amount > 0) {
            // Reverse off: the number itself, once, at amount.
            results.add(numberInput to amount)
        }
        // Returning here means the keyword branches below never see a null keyword.
        return results
    }

    // The keyword is matched by exact string equality with the text the keypad button sent. A
    // button label and its branch name must therefore match character for character, or the line
    // falls to the else branch.
    when (selectedKeyword) {
        "ရှေ့စီးရီး" -> {
            // Needs exactly two characters. "45" gives 045, 145 through 945: ten entries.
            if (numberInput.length == 2) {
                for (x in 0..9) results.add("$x$numberInput" to amount)
            }
        }
        "အပူးစုံ" -> {
            // 00,11,22,33,44,55,66,77,88,99
            for (x in 0..9) results.add("$x$x" to amount)
        }
        "ရှေ့ပူး" -> {
            // For each digit, the digit twice followed by any other digit, e.g. 112, 113, ...
            for (digit in 0..9) {
                // Ten digits times nine other digits gives 90 entries, from 001 up to 998.
                for (other in 0..9) {
                    if (other != digit) {
                        results.add("$digit$digit$other" to amount)
                    }
                }
            }
        }
        "မရှေ့နောက်" -> {
            // Uses the last character only if it is a digit, so "12/" yields nothing. The number's
            // other characters are not read.
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            // pairs: [1,last],[last,1],[3,last],[last,3],[5,last],[last,5],[7,last],[last,7],[9,last],[last,9]
            for (n in listOf('1', '3', '5', '7', '9')) {
                // Last digit 4 gives 14, 41, 34, 43, 54, 45, 74, 47, 94, 49, so this branch always
                // adds ten entries.
                results.add("$n$last" to amount)
                results.add("$last$n" to amount)
            }
        }
        "နောက်စီးရီး" -> {
            // "45" gives 450 through 459.
            if (numberInput.length == 2) {
                // numberInput + x
                for (x in 0..9) results.add("$numberInput$x" to amount)
            }
        }
        "လယ်စီးရီး" -> {
            if (numberInput.length == 2) {
                // digit0 + x + digit1
                val a = numberInput[0]
                val b = numberInput[1]
                // "45" gives 405, 415 through 495, keeping the keyed digits at both ends.
                for (x in 0..9) results.add("$a$x$b" to amount)
            }
        }
        "မရှေ့ကပ်" -> {
            // Five entries with the last digit second; for example, 4 gives 14, 34, 54, 74, 94.
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('1', '3', '5', '7', '9')) {
                results.add("$n$last" to amount)
            }
        }
        "ညီကို" -> {
            // The two ten-pair lists further down, combined into 20 fixed pairs. The keyed number
            // is not read.
            val pairs = listOf(
                "01","12","23","34","45","56","67","78","89","90",
                "10","21","32","43","54","65","76","87","98","09"
            )
            pairs.forEach { results.add(it to amount) }
        }
        "နောက်" -> {
            // any two digits followed by the last input digit
            val last = numberInput.filter { it.isDigit() }.lastOrNull()?.takeIf { it.isDigit() }
                ?: return results
            // Unlike the takeLast branches, this one skips non-digits, so "12/" still uses 2.
            // Digit 2 gives 002, 012 through 992: 100 entries.
            val digit = last.digitToInt()
            for (i in 0..99) {
                val prefix = i.toString().padStart(2, '0')
                results.add("$prefix$digit" to amount)
            }
        }
        "ဘရိတ်" -> {
            // Brake: ONLY numbers whose digit sum % 10 == last input digit
            val keyword = numberInput.filter { it.isDigit() }.lastOrNull()
                ?: return results
            if (!keyword.isDigit()) return results
            val kd = keyword.digitToInt()
            // For each pair of leading digits exactly one third digit fits, so every input digit
            // gives 100 entries. For example, 5 gives 005, 014, 023 and so on.
            for (i in 0..999) {
                val s = i.toString().padStart(3, '0')
                val sum = s[0].digitToInt() + s[1].digitToInt() + s[2].digitToInt()
                if (sum % 10 == kd) {
                    results.add(s to amount)
                }
            }
        }
        "မနောက်ကပ်" -> {
            // Mirror of the branch above it, with the last digit first: 4 gives 41, 43, 45, 47,
            // 49.
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('1', '3', '5', '7', '9')) {
                results.add("$last$n" to amount)
            }
        }
        "စုံရှေ့နုတ်" -> {
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            // Ten entries from the even digits, each placed before and after the last digit. For
            // example, 3 gives 03, 30, 23, 32, 43, 34, 63, 36, 83, 38.
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$n$last" to amount)
                results.add("$last$n" to amount)
            }
        }
        "ညီ" -> {
            // Fixed list of ten pairs. The number is not read.
            val pairs = listOf("01","12","23","34","45","56","67","78","89","90")
            pairs.forEach { results.add(it to amount) }
        }
        "မမ" -> {
            // odd+odd
            val odds = listOf('1','3','5','7','9')
            // Every odd digit before every odd digit gives 25 entries, from 11 to 99.
            for (a in odds) for (b in odds) {
                results.add("$a$b" to amount)
            }
        }
        "ကို" -> {
            // Fixed list of ten pairs, each the reverse of a pair in the ten-pair list above. The
            // number is not read.
            val pairs = listOf("10","21","32","43","54","65","76","87","98","09")
            pairs.forEach { results.add(it to amount) }
        }
        "ခွေ" -> {
            // unique digit permutations (nPr), no same digit twice
            val digits = numberInput.filter { it.isDigit() }.toSet()
            // Digits are deduplicated first, so "123" gives 12, 13, 21, 23, 31, 32, and "112"
            // gives only 12 and 21. A number with a single distinct digit gives nothing.
            for (a in digits) for (b in digits) {
                if (a != b) results.add("$a$b" to amount)
            }
        }
        "လယ်" -> {
            // last input digit sandwiched in the middle of a 3-digit number
            val last = numberInput.filter { it.isDigit() }.lastOrNull()?.takeIf { it.isDigit() }
                ?: return results
            val digit = last.digitToInt()
            // Digit 5 gives 050, 051 through 959: 100 entries.
            for (i in 0..99) {
                val s = i.toString().padStart(2, '0')
                // s[0] + digit + s[1]
                results.add("${s[0]}${digit}${s[1]}" to amount)
            }
        }
        "အခွ" -> {
            // all 3-digit numbers of the form XYX where Y != X
            for (x in 0..9) for (y in 0..9) {
                // 90 entries, from 010 and 020 through 989.
                if (y != x) results.add("$x$y$x" to amount)
            }
        }
        "အပါ" -> {
            // last digit in any position of 3-digit number
            val last = numberInput.takeLast(1).firstOrNull()
                ?: return results
            if (!last.isDigit()) return results
            // Gives 271 entries for any digit: 1000 minus the 729 numbers that avoid it. For
            // example, 7 gives 007, 017 and so on.
            for (i in 0..999) {
                val s = i.toString().padStart(3, '0')
                if (s.contains(last)) results.add(s to amount)
            }
        }
        "စုံမ" -> {
            // even first, odd second
            val evens = listOf('0','2','4','6','8')
            val odds = listOf('1','3','5','7','9')
            // 25 entries, from 01 to 89.
            for (a in evens) for (b in odds) results.add("$a$b" to amount)
        }
        "ထိပ်" -> {
            val last = numberInput.filter { it.isDigit() }.lastOrNull()?.takeIf { it.isDigit() }
                ?: return results
            val digit = last.digitToInt()
            // Digit 7 gives 700 through 799.
            for (i in 0..99) {
                val s = i.toString().padStart(2, '0')
                results.add("$digit$s" to amount)
            }
        }
        "ပါဝါ" -> {
            // Fixed list of ten pairs. The number is not read.
            val pairs = listOf("05","16","27","38","49","50","61","72","83","94")
            pairs.forEach { results.add(it to amount) }
        }
        "မစုံ" -> {
            // odd first, even second
            val odds = listOf('1','3','5','7','9')
            val evens = listOf('0','2','4','6','8')
            // 25 entries, from 10 to 98.
            for (a in odds) for (b in evens) results.add("$a$b" to amount)
        }
        "မပူး" -> {
            val odds = listOf('1','3','5','7','9')
            // Five doubles: 11, 33, 55, 77, 99.
            for (d in odds) results.add("$d$d" to amount)
        }
        "အကပ်" -> {
            // "left/right": pair every left digit with every right digit, both ways
            val parts = numberInput.split('/')
            // Needs exactly one '/', which the / key adds only while the number field is active.
            // For example, "12/34" gives 13, 31, 14, 41, 23, 32, 24, 42.
            if (parts.size == 2) {
                val leftDigits = parts[0].filter { it.isDigit() }.toSet()
                val rightDigits = parts[1].filter { it.isDigit() }.toSet()
                if (leftDigits.isNotEmpty() && rightDigits.isNotEmpty()) {
                    for (a in leftDigits) for (b in rightDigits) {
                        if (a != b) {
                            results.add("$a$b" to amount)
                            results.add("$b$a" to amount)
                        } else {
                            // Equal digits form a double, which is added once rather than both
                            // ways: "1/1" gives 11.
                            results.add("$a$b" to amount)
                        }
                    }
                }
            }
        }
        "နောက်ပူး" -> {
            // any other digit followed by the digit twice, e.g. 011, 211, ...
            for (digit in 0..9) {
                // 90 entries, from 011 to 988.
                for (other in 0..9) {
                    if (other != digit) {
                        results.add("$other$digit$digit" to amount)
                    }
                }
            }
        }
        "ခွေပူး" -> {
            // all digit pairs including doubles
            val digits = numberInput.filter { it.isDigit() }.toSet()
            // Like the digit-set branch above, but keeps doubles: "123" gives nine entries, from
            // 11 through 33.
            for (a in digits) for (b in digits) {
                results.add("$a$b" to amount)
            }
        }
        "စုံရှေ့နောက်" -> {
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            // Ten even pairs around the last digit; for example, 5 gives 05, 50, 25, 52, 45, 54,
            // 65, 56, 85, 58.
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$n$last" to amount)
                results.add("$last$n" to amount)
            }
        }
        "စုံစုံ" -> {
            val evens = listOf('0','2','4','6','8')
            // 25 entries, from 00 to 88.
            for (a in evens) for (b in evens) results.add("$a$b" to amount)
        }
        "စုံပူး" -> {
            val evens = listOf('0','2','4','6','8')
            // Five doubles: 00, 22, 44, 66, 88.
            for (d in evens) results.add("$d$d" to amount)
        }
        "ထွိုင်" -> {
            // 000,111,...,999
            for (x in 0..9) results.add("$x$x$x" to amount)
        }
        "နက္ခတ်" -> {
            // Fixed list of ten pairs. The number is not read.
            val pairs = listOf("07","18","24","35","42","53","69","70","81","96")
            pairs.forEach { results.add(it to amount) }
        }
        "စုံနောက်ကပ်" -> {
            // Last digit first: 4 gives 40, 42, 44, 46, 48.
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$last$n" to amount)
            }
        }
        "စုံရှေ့ကပ်" -> {
            // Last digit second: 4 gives 04, 24, 44, 64, 84.
            val last = numberInput.takeLast(1).firstOrNull()?.takeIf { it.isDigit() }
                ?: return results
            for (n in listOf('0', '2', '4', '6', '8')) {
                results.add("$n$last" to amount)
            }
        }
        "ရာပြည်." -> {
            // 100,200,...,900
            for (d in 1..9) {
                // Nine entries, from 100 to 900; 000 is not among them.
                results.add("${d}00" to amount)
            }
        }
        // unknown keyword: plain 2-digit number
        else -> {
            // Reached by any keyword with no branch above. Only a 2-digit number with a positive
            // amount yields an entry, and then just the one.
            if (numberInput.length == 2 && amount > 0) {
                results.add(numberInput to amount)
            }
        }
    }
    // Empty when a branch's input check failed, for example a 3-digit number given to a branch
    // that needs two characters.
    return results
}

/**
 * Builds every ordering recursively, placing each element in turn last, behind the orderings of
 * the rest. `items - head` removes only the first equal element, so a repeated digit keeps its
 * other copy. "123" gives six lists, and "121" gives three once the set merges the equal ones. The
 * empty list has exactly one ordering, which ends the recursion.
 */
private fun <T> permutations(items: List<T>): Set<List<T>> {
    if (items.isEmpty()) return setOf(emptyList())
    return items.indices.flatMap { i ->
        val head = items[i]
        val tail = items - head
        permutations(tail).map { perm -> perm + head }
    }.toSet()  // deduplicate: equal items at different positions give the same perms, e.g. "121" for i=0 and i=2
}

/**
 * Draws the number, keyword and amount fields above two rows of keyword keys and four rows of
 * mixed keys. It holds no input state of its own. Each tap is reported with the key's text through
 * onDigit, onAction, onKeywordSelected or onSelectField, and the caller decides what the tap
 * means.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Keypad(
    onDigit: (String) -> Unit,
    onAction: (String) -> Unit,
    showKeywords: Boolean,
    onToggleKeywords: () -> Unit,
    onKeywordSelected: (String) -> Unit,
    onCollapseKeywords: () -> Unit,
    numberText: String,
    amountText: String,
    selectedKeyword: String?,
    activeField: ActiveField,
    onSelectField: (ActiveField) -> Unit,
    isReverse: Boolean,
    colors: KeypadColors
) {
    val view = LocalView.current
    // One generator per composition of this keypad, at volume 70 on the music stream. The effect
    // below releases it when the keypad leaves composition.
    val toneGen = remember {
        ToneGenerator(AudioManager.STREAM_MUSIC, 70)
    }
    // Errors from release are swallowed, so leaving the screen does not fail on audio.
    DisposableEffect(Unit) {
        onDispose { try { toneGen.release() } catch (_: Throwable) {} }
    }
    // Remembered once. Both sounds sit in try blocks, so a sound failure cannot stop the key's
    // action from running.
    val playClick: () -> Unit = remember {
        {
            try { view.playSoundEffect(SoundEffectConstants.CLICK) } catch (_: Throwable) {}
            try { toneGen.startTone(ToneGenerator.TONE_PROP_BEEP, 20) } catch (_: Throwable) {}
        }
    }

    // These labels are sent unchanged as the keyword. Each must equal a branch name in
    // expandToEntries to get its own expansion.
    val keywordButtons1 = listOf(
        "\u101b\u103e\u1031\u1037\u1005\u102e\u1038\u101b\u102e\u1038",
        "\u101c\u101a\u103a\u1005\u102e\u1038\u101b\u102e\u1038",
        "\u1014\u1031\u102c\u1000\u103a\u1005\u102e\u1038\u101b\u102e\u1038",
        "\u1018\u101b\u102d\u1010\u103a",
        "\u1011\u103d\u102d\u102f\u1004\u103a"
    )
    val keywordButtons2 = listOf(
        "\u1011\u102d\u1015\u103a",
        "\u101c\u101a\u103a",
        "\u1014\u1031\u102c\u1000\u103a",
        "\u1021\u1015\u102b",
        "\u101b\u102c\u1015\u103c\u100a\u103a."
    )

    Column(
        modifier = Modifier
            .background(colors.background)
            .padding(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Top row: Number and Amount fields + Keyword display
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Number field
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .combinedClickable(
                        onClick = { onSelectField(ActiveField.Number) }
                    ),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                tonalElevation = 2.dp,
                border = BorderStroke(1.dp, if (activeField == ActiveField.Number) Color.Red else Color.Black)
            ) {
                // Shows a placeholder while the number is empty.
                Box(modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                    Text(
                        text = if (numberText.isEmpty()) "\u1002\u100f\u1014\u103a\u1038" else numberText,
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            }

            // Keyword display field
            Surface(
                modifier = Modifier.weight(0.8f),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                tonalElevation = 2.dp
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 6.dp, vertical = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Reverse mode takes precedence over any keyword and always shows R, even when
                    // the separator is /.
                    val keywordDisplay = if (isReverse) "R" else selectedKeyword ?: "\u1012\u1032\u1037"
                    Text(
                        text = keywordDisplay,
                        color = Color.Black,
                        fontSize = 12.sp
                    )
                }
            }

            // Amount field
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .combinedClickable(
                        onClick = { onSelectField(ActiveField.Amount) }
                    ),
                shape = RoundedCornerShape(6.dp),
                color = Color.White,
                tonalElevation = 2.dp,
                border = BorderStroke(1.dp, if (activeField == ActiveField.Amount) Color.Red else Color.Black)
            ) {
                Box(modifier = Modifier.padding(horizontal = 8.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
                    // Shows 0 while the amount text is empty, before any digit or separator is
                    // keyed.
                    Text(
                        text = if (amountText.isEmpty()) "0" else amountText,
                        color = Color.Black,
                        fontSize = 14.sp
                    )
                }
            }
        }

        // Keyword rows
        KeypadRow(keywordButtons1, { onKeywordSelected(it) }, playClick, colors)
        KeypadRow(keywordButtons2, { onKeywordSelected(it) }, playClick, colors)

        val buttonModifier = Modifier.weight(1f).aspectRatio(1.4f)

        // Row 1: keyword, 1, 2, 3, Reverse
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The three keys in the left column send their label as the keyword, just as the
            // keyword rows do.
            KeypadButton("\u101b\u103e\u1031\u1037\u1015\u1030\u1038", buttonModifier, { onKeywordSelected("\u101b\u103e\u1031\u1037\u1015\u1030\u1038") }, onClickSound = playClick, colors = colors)
            // Digit keys pass their own text to onDigit, so the 00 and 000 keys further down
            // append two or three zeros in one tap.
            KeypadButton("1", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("2", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("3", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            // R is wrapped so it always sends "R"; the / key below sends its own text instead.
            KeypadButton("R", buttonModifier, { onAction("R") }, onClickSound = playClick, colors = colors, isAction = true)
        }

        // Row 2: keyword, 4, 5, 6, /
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton("\u1014\u1031\u102c\u1000\u103a\u1015\u1030\u1038", buttonModifier, { onKeywordSelected("\u1014\u1031\u102c\u1000\u103a\u1015\u1030\u1038") }, onClickSound = playClick, colors = colors)
            KeypadButton("4", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("5", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("6", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("/", buttonModifier, onAction, onClickSound = playClick, colors = colors, isAction = true)
        }

        // Row 3: keyword, 7, 8, 9, Delete
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            KeypadButton("\u1021\u1001\u103d", buttonModifier, { onKeywordSelected("\u1021\u1001\u103d") }, onClickSound = playClick, colors = colors)
            KeypadButton("7", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("8", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("9", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            // A tap sends DELETE and a long press sends DELETE_ALL. The handler applies either one
            // to whichever field is active.
            KeypadButton("\u101b\u103e\u1004\u103a\u1038\u1015\u102b", buttonModifier, { onAction("DELETE") }, onLongAction = { onAction("DELETE_ALL") }, onClickSound = playClick, colors = colors, isAction = true)
        }

        // Row 4: Delete, 0, 00, 000, OK
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Same two actions as the other delete key, drawn in the clear colour.
            KeypadButton("\u1016\u103b\u1000\u103a", buttonModifier, { onAction("DELETE") }, onLongAction = { onAction("DELETE_ALL") }, containerColor = colors.clearButton, onClickSound = playClick, colors = colors)
            KeypadButton("0", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("00", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            KeypadButton("000", buttonModifier, onDigit, onClickSound = playClick, colors = colors)
            // OK ends the keyed line; see the OK branch of keypadActionHandler.
            KeypadButton("OK", buttonModifier, { onAction("OK") }, containerColor = colors.okButton, onClickSound = playClick, colors = colors)
        }
    }
}

// Lays out one horizontal row of keypad buttons, each sharing the row's width equally.
@Composable
fun KeypadRow(
    buttons: List<String>,
    onAction: (String) -> Unit,
    onClickSound: () -> Unit,
    colors: KeypadColors
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // Each label is both the button text and the value sent to onAction.
        buttons.forEach {
            KeypadButton(
                it,
                Modifier.weight(1f).height(36.dp),
                onAction,
                shape = CircleShape,
                onClickSound = onClickSound,
                colors = colors
            )
        }
    }
}

/**
 * A tap plays the view click and the optional extra sound, then passes text to onAction. A null
 * onLongAction leaves long presses unhandled. Colours not passed in fall back to the KeypadColors
 * roles.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RowScope.KeypadButton(
    text: String,
    modifier: Modifier = Modifier,
    onAction: (String) -> Unit,
    onLongAction: (() -> Unit)? = null,
    containerColor: Color? = null,
    contentColor: Color? = null,
    shape: Shape = RoundedCornerShape(8.dp),
    onClickSound: (() -> Unit)? = null,
    colors: KeypadColors,
    isAction: Boolean = false,
) {
    val view = LocalView.current
    
    // Background colour: the one passed in, else the action-key colour, else the plain-key colour
    val finalContainerColor = containerColor ?: if (isAction) colors.actionButton else colors.button
    
    Surface(
        modifier = modifier.combinedClickable(
            onClick = {
                try { view.playSoundEffect(SoundEffectConstants.CLICK) } catch (t: Throwable) { }
                onClickSound?.invoke()
                onAction(text)
            },
            onLongClick = onLongAction
        ),
        shape = shape,
        color = finalContainerColor,
        contentColor = contentColor ?: colors.text
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                text = text, 
                fontSize = 12.sp, 
                textAlign = TextAlign.Center, 
                lineHeight = 14.sp
            )
        }
    }
}

/**
 * Renders the screen with an empty name and a close action that does nothing.
 */
@Preview(showBackground = true)
@Composable
fun KeypadScreenPreview() {
    MaterialTheme { KeypadScreen(commissionName = "", appState = AppState(LocalContext.current), onClose = {}) }
}

/**
 * Which field receives digit keys, and which branch DELETE and DELETE_ALL take.
 */
enum class ActiveField { Number, Amount }

/** One keyed line as the list shows it: the keyed text and the sum of its entries. */
data class UiEntry(val text: String, val amount: Int)

/** One OK: the keyed text and the (number, amount) pairs it expanded to. */
data class Batch(val text: String, val entries: List<Pair<String, Int>>)

/**
 * Maps the screen's theme colours to button roles: primary for plain keys, accent for action keys,
 * danger for clear, warning for OK and content for text. Background is kept under its own name.
 */
class KeypadColors(
    val background: Color,
    accent: Color,
    primary: Color,
    danger: Color,
    warning: Color,
    content: Color
) {
    val button = primary
    val actionButton = accent
    val clearButton = danger
    val okButton = warning
    val text = content
}

/**
 * Saves the batches as one submission of the commission opened in CommissionActivity, for the
 * selected date and current sales time, copies its text under clipboardLabel and shows successToast.
 */
fun commitSubmission(batches: List<Batch>, clipboardLabel: String, successToast: String) {
    // This context is used for storing, for the clipboard and for the toast.
    val ctx = CommissionStore.context
    // With no current commission it returns before storing, so nothing is saved, copied or shown.
    val commission = CommissionActivity.currentCommission ?: return
    // Each Batch becomes a Block with the same text and one Entry per pair, in the same order.
    val submission = CommissionStore.addSubmission(
        ctx, commission.commissionId,
        batches.map { b -> CommissionStore.Block(b.text, b.entries.map { Entry(it.first, it.second) }) }
    )
    // Produces a name line with date and time, then one line per batch such as "123 100R50 = 350",
    // then "Total = " with the total the store reports.
    val text = buildString {
        appendLine("${commission.name} ${submission.date} (${submission.timeOfDay})")
        batches.forEach { b -> appendLine("${b.text} = ${b.entries.sumOf { it.second }}") }
        append("Total = ${submission.total}")
    }
    // Sets this text as the clipboard's primary clip.
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText(clipboardLabel, text))
    Toast.makeText(ctx, successToast, Toast.LENGTH_SHORT).show()
}

@Composable
internal fun keypadScreenTitle(commissionId: String, commissionName: String) {
    Text("$commissionName $commissionId", color = Color.White)
}

/** Clear drops the keyed list; Close leaves the keypad. */
@Composable
internal fun keypadScreenActions(
    displayEntries: SnapshotStateList<UiEntry>,
    totalAmount: MutableState<Int>,
    batches: SnapshotStateList<Batch>,
    onClose: () -> Unit
) {
    // Clear resets the list, the batches and the total together so they stay in step. The keypad's
    // current inputs are left as they are.
    TextButton(onClick = { displayEntries.clear(); batches.clear(); writeTotalAmount(totalAmount, 0) }) { Text("Clear", color = Color.White) }
    TextButton(onClick = onClose) { Text("Close", color = Color.White) }
}

/**
 * Scrolls to the last line so the newest OK is visible.
 */
internal suspend fun keypadListEffect(displayEntries: SnapshotStateList<UiEntry>, listState: LazyListState) {
    if (displayEntries.isNotEmpty()) listState.scrollToItem(displayEntries.size - 1)
}

/**
 * Returns the list body, which reads only displayEntries. Each row shows its position counted from
 * 1, the keyed text and that line's sum.
 */
internal fun keypadListContent(
    displayEntries: SnapshotStateList<UiEntry>,
    totalAmount: MutableState<Int>,
    batches: SnapshotStateList<Batch>
): LazyListScope.() -> Unit = {
    items(displayEntries.size) { i ->
        Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            Text("${i + 1}. ${displayEntries[i].text}", modifier = Modifier.weight(1f))
            Text("${displayEntries[i].amount}")
        }
    }
}

internal fun keypadIconClick() {}

@Composable
internal fun keypadBackIcon(tint: Color) {
    Icon(Icons.Default.ArrowBack, contentDescription = null, tint = tint)
}

/**
 * Only opens the dialog; saving waits for the confirm button.
 */
internal fun keypadSubmitClick(showDialog: MutableState<Boolean>): () -> Unit = { showDialog.value = true }

@Composable
internal fun keypadSubmitLabel() {
    Text("Submit")
}

/**
 * Flips showKeywords on each call.
 */
internal fun keypadToggleKeywords(showKeywords: MutableState<Boolean>): () -> Unit =
    { writeShowKeywords(showKeywords, !readShowKeywords(showKeywords)) }

internal fun keypadCloseKeywords(showKeywords: MutableState<Boolean>): () -> Unit = { writeShowKeywords(showKeywords, false) }

/**
 * Closes the dialog without touching the batches.
 */
internal fun keypadDismissClick(showDialog: MutableState<Boolean>): () -> Unit = { showDialog.value = false }

/** Commits the batches, then closes the keypad's activity, so the list and the total start empty. */
@Composable
internal fun keypadConfirmButton(
    ctx: Context,
    onConfirm: (List<Batch>, String, String) -> Unit,
    batches: SnapshotStateList<Batch>,
    showDialog: MutableState<Boolean>
) {
    // The dialog closes on every tap. With no batches, Save does nothing more, so an empty list is
    // never stored and the screen stays open.
    TextButton(onClick = {
        showDialog.value = false
        if (batches.isNotEmpty()) {
            // toList passes a copy, so clearing the list on the next line does not change what the
            // callee received.
            onConfirm(batches.toList(), "submission", "\u101e\u102d\u1019\u103a\u1038\u1006\u100a\u103a\u1038\u1015\u103c\u102e\u1038\u1015\u102b\u1015\u103c\u102e")
            batches.clear()
            (ctx as? Activity)?.finish()
        }
    }) { Text("Save") }
}

@Composable
internal fun keypadDismissButton(showDialog: MutableState<Boolean>) {
    TextButton(onClick = { showDialog.value = false }) { Text("Cancel") }
}

@Composable
internal fun keypadDialogTitle() {
    Text("Submit")
}

@Composable
internal fun keypadDialogText() {
    Text("Save this list?")
}

/** Digits go to the active field; a new amount replaces the old one while newAmountExpected holds. */
internal fun keypadKeyHandler(
    activeField: MutableState<ActiveField>,
    selectedKeyword: MutableState<String?>,
    numberInput: MutableState<String>,
    newAmountExpected: MutableState<Boolean>,
    amountDigits: MutableState<String>,
    editingReverse: MutableState<Boolean>,
    reverseAmountDigits: MutableState<String>
): (String) -> Unit = { key ->
    if (readActiveField(activeField) == ActiveField.Number) {
        // The key may be several characters, as with 00 and 000, and nothing here limits the
        // number's length.
        writeNumberInput(numberInput, readNumberInput(numberInput) + key)
    } else if (readEditingReverse(editingReverse)) {
        // While the reverse part is being edited, digits always append there, whatever
        // newAmountExpected holds.
        writeReverseAmountDigits(reverseAmountDigits, readReverseAmountDigits(reverseAmountDigits) + key)
    } else if (readNewAmountExpected(newAmountExpected)) {
        // The first digit after a keyword or OK replaces the kept amount. For example, amount
        // "500" and key 2 give "2", then key 5 gives "25".
        writeAmountDigits(amountDigits, key)
        writeNewAmountExpected(newAmountExpected, false)
    } else {
        writeAmountDigits(amountDigits, readAmountDigits(amountDigits) + key)
    }
}

/** Selects a keyword, drops any amount and reverse mode, and moves entry to the amount. */
internal fun keypadKeywordHandler(
    selectedKeyword: MutableState<String?>,
    isReverse: MutableState<Boolean>,
    numberInput: MutableState<String>,
    activeField: MutableState<ActiveField>,
    amountDigits: MutableState<String>,
    reverseAmountDigits: MutableState<String>,
    editingReverse: MutableState<Boolean>,
    amountUseSlash: MutableState<Boolean>,
    newAmountExpected: MutableState<Boolean>
): (String) -> Unit = { keyword ->
    selectedKeyword.value = keyword
    writeIsReverse(isReverse, false)
    writeEditingReverse(editingReverse, false)
    writeAmountUseSlash(amountUseSlash, false)
    writeAmountDigits(amountDigits, "")
    writeReverseAmountDigits(reverseAmountDigits, "")
    writeNewAmountExpected(newAmountExpected, true)
    writeActiveField(activeField, ActiveField.Amount)
}

/** The action keys: R and / (reverse amount, or / kept in the number), DELETE, DELETE_ALL and OK. */
internal fun keypadActionHandler(
    ctx: Context,
    activeField: MutableState<ActiveField>,
    numberInput: MutableState<String>,
    editingReverse: MutableState<Boolean>,
    reverseAmountDigits: MutableState<String>,
    amountDigits: MutableState<String>,
    isReverse: MutableState<Boolean>,
    selectedKeyword: MutableState<String?>,
    amountUseSlash: MutableState<Boolean>,
    originalInputText: MutableState<String>,
    batches: SnapshotStateList<Batch>,
    displayEntries: SnapshotStateList<UiEntry>,
    totalAmount: MutableState<Int>,
    newAmountExpected: MutableState<Boolean>
): (String) -> Unit = handler@{ action ->
    val inNumber = readActiveField(activeField) == ActiveField.Number
    // inNumber is read once before the branch, so each action works on the field that was active
    // at tap time.
    when (action) {
        "R", "/" -> if (action == "/" && inNumber) {
            // In the number field, / is kept as text for the left/right keyword branch, which
            // splits on it.
            writeNumberInput(numberInput, readNumberInput(numberInput) + "/")
        } else {
            // Reverse mode and a keyword exclude each other: entering reverse drops the keyword,
            // just as choosing a keyword drops reverse.
            selectedKeyword.value = null
            writeIsReverse(isReverse, true)
            writeEditingReverse(editingReverse, true)
            // Records which separator was pressed; only the amount display and the saved line text
            // use it.
            writeAmountUseSlash(amountUseSlash, action == "/")
            writeActiveField(activeField, ActiveField.Amount)
        }
        "DELETE" -> if (inNumber) {
            // dropLast on an empty string returns an empty string, so extra deletes leave the
            // number empty.
            writeNumberInput(numberInput, readNumberInput(numberInput).dropLast(1))
        } else if (readEditingReverse(editingReverse)) {
            // Deleting past the first reverse digit leaves reverse mode, so the next DELETE
            // removes amount digits.
            val reverse = readReverseAmountDigits(reverseAmountDigits)
            if (reverse.isNotEmpty()) writeReverseAmountDigits(reverseAmountDigits, reverse.dropLast(1))
            else { writeEditingReverse(editingReverse, false); writeIsReverse(isReverse, false) }
        } else {
            // newAmountExpected is unchanged here, so a kept amount is still replaced by the next
            // digit.
            writeAmountDigits(amountDigits, readAmountDigits(amountDigits).dropLast(1))
        }
        "DELETE_ALL" -> if (inNumber) {
            // Clears only the number, leaving amount, keyword and reverse state.
            writeNumberInput(numberInput, "")
        } else {
            // Clears both amount parts and leaves reverse mode, but the keyword stays selected.
            writeAmountDigits(amountDigits, "")
            writeReverseAmountDigits(reverseAmountDigits, "")
            writeEditingReverse(editingReverse, false)
            writeIsReverse(isReverse, false)
        }
        "OK" -> {
            // All inputs are read before anything is written back.
            val number = readNumberInput(numberInput)
            val amount = readAmountDigits(amountDigits)
            val reverse = readReverseAmountDigits(reverseAmountDigits)
            val useSlash = readAmountUseSlash(amountUseSlash)
            // Amount 100, reverse 50 and R give "100R50". With reverse mode off, the reverse
            // digits are left out.
            val amountText = if (readIsReverse(isReverse)) amount + (if (useSlash) "/" else "R") + reverse else amount
            // The number, the keyword and the amount text, joined by single spaces. An empty
            // number or a null keyword is dropped rather than leaving an extra space.
            writeOriginalInputText(originalInputText, listOfNotNull(number.ifEmpty { null }, selectedKeyword.value, amountText).joinToString(" "))
            // Amounts that fail to parse become 0, which the guard in expandToEntries turns into
            // an empty list.
            val entries = expandToEntries(number, selectedKeyword.value, amount.toIntOrNull() ?: 0, reverse.toIntOrNull() ?: 0, readIsReverse(isReverse), useSlash)
            // A rejected line leaves the number, amount, keyword and reverse inputs as they were,
            // so the user can correct them.
            if (entries.isEmpty()) {
                Toast.makeText(ctx, "No entries", Toast.LENGTH_SHORT).show()
                return@handler
            }
            val text = readOriginalInputText(originalInputText)
            val sum = entries.sumOf { it.second }
            // Batch and UiEntry share the same text and are added together, keeping the two lists
            // in step.
            batches.add(Batch(text, entries))
            displayEntries.add(UiEntry(text, sum))
            // The total grows by this line's sum, for example 350 for "123 100R50".
            writeTotalAmount(totalAmount, readTotalAmount(totalAmount) + sum)
            // The amount stays for the next number; the next digit keyed there replaces it.
            writeNumberInput(numberInput, "")
            // Resets keyword and reverse state. amountDigits is left alone so the next line can
            // reuse it unchanged.
            selectedKeyword.value = null
            writeIsReverse(isReverse, false)
            writeEditingReverse(editingReverse, false)
            writeAmountUseSlash(amountUseSlash, false)
            writeReverseAmountDigits(reverseAmountDigits, "")
            writeNewAmountExpected(newAmountExpected, true)
            // Entry returns to the number field for the next line.
            writeActiveField(activeField, ActiveField.Number)
        }
    }
}
