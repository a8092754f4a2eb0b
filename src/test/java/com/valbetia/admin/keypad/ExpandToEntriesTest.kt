/*
 * Plain JUnit tests of expandToEntries, which turns one keyed number, an optional keyword and two
 * amounts into number and amount pairs.
 */
package com.valbetia.admin.keypad

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExpandToEntriesTest {
    @Test
    fun reverseWithARepeatedDigitKeepsEachPermutationOnce() {
        // 112 keeps the first amount, and its other distinct permutations 121 and 211 get the
        // second; the repeated 1 does not produce 112 twice.
        val entries = expandToEntries("112", null, 100, 50, isReverse = true, useSlash = false)
        assertEquals(listOf("112" to 100, "121" to 50, "211" to 50).sortedBy { it.first }, entries.sortedBy { it.first })
    }

    @Test
    fun breakKeepsNumbersWhoseDigitSumEndsInTheLastDigit() {
        val entries = expandToEntries("5", "ဘရိတ်", 10, 0, isReverse = false, useSlash = false)
        // Of the 1000 three-digit numbers, 100 have a digit sum ending in 5.
        assertEquals(100, entries.size)
        assertTrue(entries.all { (n, a) -> n.sumOf { it.digitToInt() } % 10 == 5 && a == 10 })
        assertTrue(("500" to 10) in entries && ("799" to 10) in entries)
    }

    @Test
    fun pairKeywordPairsEachSideBothWays() {
        val entries = expandToEntries("12/34", "အကပ်", 20, 0, isReverse = false, useSlash = false)
        // The order is each digit of the first side with each digit of the second, both ways.
        assertEquals(listOf("13", "31", "14", "41", "23", "32", "24", "42"), entries.map { it.first })
        // Without a slash there are no sides, so nothing is produced.
        assertTrue(expandToEntries("1234", "အကပ်", 20, 0, isReverse = false, useSlash = false).isEmpty())
    }
}
