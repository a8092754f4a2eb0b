package com.valbetia.admin.keypad

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.valbetia.admin.ledger.AppState

/**
 * Keypad entry screen for one commission. Digits, keyword and amount are held in local state and
 * parsed into batches. Submission goes through onCommitSubmission, which defaults to
 * commitSubmission.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KeypadScreen(
    commissionName: String,
    appState: AppState,
    onClose: () -> Unit,
    onCommitSubmission: (List<Batch>, String, String) -> Unit = ::commitSubmission
) {
    val ctx = LocalContext.current
    // Shown in the title bar next to commissionName.
    val commissionId = "(12)"

    // --- Keypad state ---
    val numberInput = remember { mutableStateOf("") }
    // Forward and reverse amount digits are kept apart. They are joined with '/' or 'R' only for
    // display.
    val amountDigits = remember { mutableStateOf("") }
    val reverseAmountDigits = remember { mutableStateOf("") }
    val displayEntries = remember { mutableStateListOf<UiEntry>() }
    // Running total shown beside the submit button. It is an Int, so amounts add up as whole
    // numbers.
    val totalAmount = remember { mutableStateOf(0) }
    val showKeywords = remember { mutableStateOf(false) }

    val selectedKeyword = remember { mutableStateOf<String?>(null) }
    // Entry starts on the number field. Keypad can switch it through the setter passed below.
    val activeField = remember { mutableStateOf(ActiveField.Number) }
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

    val flagState = remember { mutableStateOf(false) }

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
            val listState = rememberLazyListState()
            val showDialog = remember { mutableStateOf(false) }
            // Keyed on the entry count, so the list effect reruns when entries are added or
            // removed, but not when an entry changes in place.
            LaunchedEffect(displayEntries.size) { keypadListEffect(displayEntries, listState) }

            // ListView area with white content above dark area
            Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(8.dp).background(Color.White, RoundedCornerShape(8.dp))) {
                // The list and its state are only attached once an entry exists. Until then a
                // placeholder text is shown.
                if (displayEntries.isEmpty()) {
                    Text("\u1005\u102c\u101b\u1004\u103a\u1038\u1011\u100a\u1037\u103a\u101b\u1014\u103a...", modifier = Modifier.align(Alignment.TopStart).padding(8.dp), color = Color.Gray)
                } else {
                    // The keys are the remembered holders, not their values, so the content
                    // builder keeps the same key objects across recompositions. It must read the
                    // current entries and total when the list lays out.
                    val listContent = remember(displayEntries, totalAmount, batches) { keypadListContent(displayEntries, totalAmount, batches) }
                    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp, vertical = 4.dp), state = listState, content = listContent)
                }
            }

            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { keypadIconClick() }) { keypadBackIcon(lightPurple) }
                }
                Text("\u1005\u102f\u1005\u102f\u1015\u1031\u102b\u1004\u103a\u1038 = ${totalAmount.value}", color = Color.White)
                // Keyed on the dialog flag holder, so the click handler stays the same object
                // while the screen is shown.
                val onSubmitClick = remember(showDialog) { keypadSubmitClick(showDialog) }
                Button(onClick = onSubmitClick, colors = ButtonDefaults.buttonColors(containerColor = primaryPurple)) { keypadSubmitLabel() }
            }

            // Confirmation dialog
            if (showDialog.value) {
                val onDialogDismiss = remember(showDialog) { keypadDismissClick(showDialog) }
                // Adapts the three-argument submission callback for the confirm button, which also
                // receives the batches and the dialog flag to close it.
                AlertDialog(onDismissRequest = onDialogDismiss, confirmButton = { val onConfirm = { entries: List<Batch>, clipboardLabel: String, successToast: String -> onCommitSubmission(entries, clipboardLabel, successToast) }; keypadConfirmButton(ctx, onConfirm, batches, showDialog) }, dismissButton = { keypadDismissButton(showDialog) }, title = { keypadDialogTitle() }, text = { keypadDialogText() })
            }

            // Keypad handlers for insert/backspace/keyword selection
            val onKeyClick = remember(activeField, selectedKeyword, numberInput, newAmountExpected, amountDigits, editingReverse, reverseAmountDigits) {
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

            // Keyword handling reads and resets both amount parts and the separator mode, so every
            // holder it touches is passed in and used as a key.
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

            // Not wrapped in remember, so this handler is rebuilt on every recomposition with the
            // current holders.
            val onKeywordSelectedLocal = keypadOnKeywordPicked(ctx, activeField, numberInput, editingReverse, reverseAmountDigits, amountDigits, isReverse, selectedKeyword, amountUseSlash, originalInputText, batches, displayEntries, totalAmount, newAmountExpected)

            val onOpenKeywordsToggle = remember(showKeywords) { keypadToggleKeywords(showKeywords) }
            val onCloseKeywords = remember(showKeywords) { keypadCloseKeywords(showKeywords) }

            Keypad(
                onKeyClick,
                onKeywordSelectedLocal,
                showKeywords.value,
                onOpenKeywordsToggle,
                onKeywordClickProcess,
                onCloseKeywords,
                numberInput.value,
                run {
                    buildString {
                        // base digits
                        append(amountDigits.value)
                        // && binds tighter than ||. In '/' mode the separator shows as soon as
                        // reverse editing starts. In 'R' mode it shows only once reverse digits
                        // exist, so an empty reverse part stays hidden.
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
