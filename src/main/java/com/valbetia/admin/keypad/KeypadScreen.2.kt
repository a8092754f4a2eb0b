package com.valbetia.admin.keypad

import androidx.compose.runtime.MutableState

/**
 * Each helper only reads or replaces `value`. Reading it inside a composable subscribes that
 * composable, so a later write through the matching writer schedules its recomposition.
 */
internal fun readNumberInput(numberInputState: MutableState<String>): String = numberInputState.value
/**
 * Writers store `next` exactly as given, with no trimming, validation or length limit. An empty
 * string is kept as empty.
 */
internal fun writeNumberInput(numberInputState: MutableState<String>, next: String) { numberInputState.value = next }

internal fun readAmountDigits(amountDigitsState: MutableState<String>): String = amountDigitsState.value
internal fun writeAmountDigits(amountDigitsState: MutableState<String>, next: String) { amountDigitsState.value = next }

internal fun readReverseAmountDigits(reverseAmountDigitsState: MutableState<String>): String = reverseAmountDigitsState.value
internal fun writeReverseAmountDigits(reverseAmountDigitsState: MutableState<String>, next: String) { reverseAmountDigitsState.value = next }

internal fun readTotalAmount(totalAmountState: MutableState<Int>): Int = totalAmountState.value
/**
 * Any Int is accepted, including zero and negatives. Callers must keep the total in range
 * themselves.
 */
internal fun writeTotalAmount(totalAmountState: MutableState<Int>, next: Int) { totalAmountState.value = next }

internal fun readShowKeywords(showKeywordsState: MutableState<Boolean>): Boolean = showKeywordsState.value
internal fun writeShowKeywords(showKeywordsState: MutableState<Boolean>, next: Boolean) { showKeywordsState.value = next }

internal fun readSelectedKeyword(selectedKeywordState: MutableState<String>): String = selectedKeywordState.value
internal fun writeSelectedKeyword(selectedKeywordState: MutableState<String>, next: String) { selectedKeywordState.value = next }

/**
 * Unlike the others, this pair is private, so only code in this file can read or change the
 * betting flag through it.
 */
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
