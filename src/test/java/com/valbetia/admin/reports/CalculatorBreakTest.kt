/*
 * Robolectric Compose tests of the calculator and the break screen. The seed adds Aung's stakes on
 * other days and in the evening to the two commissions, so that a date range or a sales time can
 * be seen to include or leave out amounts.
 */
package com.valbetia.admin.reports

import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valbetia.admin.MainActivity
import com.valbetia.admin.addCommission
import com.valbetia.admin.app
import com.valbetia.admin.breaks.BreakProfitLossHolder
import com.valbetia.admin.click
import com.valbetia.admin.refreshStart
import com.valbetia.admin.seedTwoCommissions
import com.valbetia.admin.setSellerPref
import com.valbetia.admin.submit
import com.valbetia.admin.today
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class CalculatorBreakTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val yesterday = LocalDate.now().minusDays(1)

    @Before
    fun seed() {
        seedTwoCommissions()
        val other = addCommission("Aung", "10")
        // Yesterday's 555 falls in the range chosen below, while the stake three days back stays
        // outside it.
        submit(other, yesterday.toString(), "555" to 50)
        submit(other, LocalDate.now().minusDays(3).toString(), "777" to 1000)
        // Setting the current sales time to evening stores 888 under the evening, and clearing the
        // pref goes back to the default.
        setSellerPref("current_sales_time_id", "evening")
        submit(other, today, "888" to 100)
        setSellerPref("current_sales_time_id", null)
        rule.refreshStart()
    }

    private fun assertShown(vararg texts: String) = texts.forEach { rule.onNodeWithText(it).assertExists() }

    @Test
    fun calculatorSumsOnlyTheChosenRange() {
        rule.click("Calculator")
        // Today: 365 at 10% = 36, net 329; direct 10 x 80 = 800, neighbours 55 x 10 = 550; loss 1021.
        assertShown("365", "36", "329", "123", "800", "550", "1021", "+ 0", "- 1021")

        // The first node that shows today's date opens the date picker for the range's start.
        rule.onAllNodesWithText(today)[0].performClick()
        rule.waitForIdle()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0.
        picker.updateDate(yesterday.year, yesterday.monthValue - 1, yesterday.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Yesterday adds 50 and no result; the stake three days back stays out: 415, 41, net 374, loss 976.
        assertShown("415", "41", "374", "976", "- 976")
        rule.onNodeWithText("123").assertDoesNotExist()

        // All: the evening's 100 joins; commission per sales time, 41 + 10 = 51; net 464; loss 886.
        rule.click("မနက်")
        // The sales-time picker, now showing မနက်, offers All.
        rule.click("All")
        assertShown("515", "51", "464", "886")
    }

    @Test
    fun savedBreakLossShowsInTheCalculator() {
        rule.click("Break")
        assertShown("365", "329", "800", "550", "အရှုံး", "1021")
        rule.click("Analyze & Save")
        // Saving stores the break's result for the morning as a negative number for a loss.
        assertEquals(-1021, BreakProfitLossHolder.get(app, "morning"))

        rule.click("←")
        rule.click("Calculator")
        // The break's 1021 adds to the calculator's own 1021 for a total loss of 2042.
        assertShown("ဘရိတ် (အရှုံး)", "- 1021", "- 2042")

        // The evening has no break of its own: 100 at 10% leaves a profit of 90.
        rule.click("မနက်")
        rule.click("ညနေ")
        // 100 less the 10% commission leaves 90.
        assertShown("ဘရိတ် (အမြတ်)", "+ 0", "+ 90")
        // All adds up every sales time's break: a loss of 931 and the morning's 1021.
        rule.click("ညနေ")
        rule.click("All")
        assertShown("- 1021", "- 1952")
    }
}
