/*
 * Robolectric Compose tests of the keypad reached through Commissions. They key lines, check the
 * running total, and submit, then read the stored submission back from CommissionStore.
 */
package com.valbetia.admin.keypad

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.valbetia.admin.CommissionActivity
import com.valbetia.admin.MainActivity
import com.valbetia.admin.clickAmountField
import com.valbetia.admin.click
import com.valbetia.admin.keys
import com.valbetia.admin.launchNext
import com.valbetia.admin.textField
import com.valbetia.admin.store.CommissionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeypadTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openKeypadForNewCommission(name: String) {
        rule.click("Commissions")
        // The start is paused as Android would pause it behind the activity it opens.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        // The first launch is the commission list; the second, after clicking the name, is its
        // keypad.
        launchNext<CommissionActivity>()
        rule.textField("Name").performTextInput(name)
        rule.textField("Rate %").performTextInput("10")
        rule.click("Add")
        rule.click(name)
        launchNext<CommissionActivity>()
    }

    @Test
    fun keyedListIsSubmittedForTheCommission() {
        openKeypadForNewCommission("Ko Ko")
        rule.keys("1", "2", "3")
        rule.clickAmountField()
        rule.keys("1", "00", "R", "5", "0")
        // 100R50 means 100 on 123 itself and 50 on each of its other permutations.
        rule.onNodeWithText("100R50").assertExists()
        rule.keys("OK")
        // Triples: 000, 111, ... 999 at 10 each
        rule.keys("ထွိုင်", "1", "0", "OK")
        // The total is 100 + 5 × 50 + 10 × 10 = 450.
        rule.onNodeWithText("စုစုပေါင်း = 450").assertExists()
        rule.keys("Submit", "Save")

        val id = CommissionStore.getCommissions().single { it.name == "Ko Ko" }.commissionId
        val entries = CommissionStore.getSubmissions(id).single().blocks.flatMap { it.entries }.map { it.number to it.amount }
        val expected = listOf("123" to 100) + listOf("132", "213", "231", "312", "321").map { it to 50 } + (0..9).map { "$it$it$it" to 10 }
        assertEquals(expected.sortedBy { it.first }, entries.sortedBy { it.first })
    }

    @Test
    fun okOnInputThatExpandsToNothingAddsNothing() {
        openKeypadForNewCommission("Ma Ma")
        rule.keys("1", "2")
        rule.clickAmountField()
        // Two digits with no keyword expand to no entries, so the total stays 0 and no submission
        // is stored.
        rule.keys("5", "0", "OK")
        rule.onNodeWithText("စုစုပေါင်း = 0").assertExists()
        rule.keys("Submit", "Save")
        assertTrue(CommissionStore.getAllSubmissions().isEmpty())
    }
}
