/*
 * Robolectric tests of the stores under MainActivity. They check that a committed keypad
 * submission reaches CommissionStore, appState, the clipboard and a toast; that deleteRecord
 * counts rows as they are shown; and that winning numbers are read back per sales time.
 */
package com.valbetia.admin.store

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.valbetia.admin.CommissionActivity
import com.valbetia.admin.MainActivity
import com.valbetia.admin.addCommission
import com.valbetia.admin.app
import com.valbetia.admin.keypad.Batch
import com.valbetia.admin.keypad.commitSubmission
import com.valbetia.admin.setSellerPref
import com.valbetia.admin.setWinningNumber
import com.valbetia.admin.today
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun committedSubmissionComesBackFromTheStoresAndAppState() {
        val id = addCommission("Ko Ko", "10")
        // commitSubmission works on CommissionActivity.currentCommission, so it is set to the only
        // commission first.
        CommissionActivity.currentCommission = CommissionActivity.staticCommissionList.single()
        // The two strings are the clipboard label and the toast text checked below.
        commitSubmission(listOf(Batch("123 100", listOf("123" to 100)), Batch("45 20", listOf("045" to 20, "123" to 5))), "submission", "saved")

        val submission = CommissionStore.getSubmissions(id).single()
        // With no sales time chosen, the first default, morning, is used; the total is 100 + 20 +
        // 5 = 125.
        assertEquals(listOf(today, "morning", 125), listOf(submission.date, submission.timeOfDay, submission.total))
        // The entries come back in order, and the two stakes on 123 stay separate.
        assertEquals(listOf("123" to 100, "045" to 20, "123" to 5), CommissionStore.getAllEntriesForDateAndTime(app, today, "morning"))
        assertEquals(emptyList<Pair<String, Int>>(), CommissionStore.getAllEntriesForDateAndTime(app, today, "evening"))
        rule.runOnUiThread { MainActivity.appState.refresh() }
        // appState sums the same number, so 123 becomes 100 + 5 = 105.
        assertEquals(mapOf("123" to 105, "045" to 20), MainActivity.appState.aggregatedNumbersForToday)
        assertEquals(listOf("Ko Ko"), MainActivity.appState.allLists.map { it.customerName })

        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("submission", clip.description.label)
        assertEquals(true, clip.getItemAt(0).text.endsWith("Total = 125"))
        assertEquals("saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteRecordRemovesTheShownRowOnly() {
        BrokerStore.addBroker("B")
        listOf(1, 2, 3).forEach { BrokerStore.addRecord(app, "B", listOf(Entry("00$it", it))) }
        setSellerPref("current_sales_time_id", "evening")
        // The evening record gets sequence 4 and is left out of the morning's shown list.
        BrokerStore.addRecord(app, "B", listOf(Entry("999", 9)))
        setSellerPref("current_sales_time_id", "morning")

        // Shown newest first for the morning: 3, 2, 1; the evening card is not shown.
        BrokerStore.deleteRecord(app, "B", 1)
        // Index 1 of the morning rows shown newest first (3, 2, 1) is sequence 2.
        assertEquals(listOf(1, 3, 4), BrokerStore.getBrokerRecords("B").map { it.sequenceNumber })
        assertEquals(listOf("003", "001"), BrokerStore.shownRecords(app, "B").map { it.entries.single().number })
    }

    @Test
    fun winningNumberStoredUnderMorningIsReadBack() {
        // The helper writes the same "${timeId}_result_map" keys that the store uses.
        setWinningNumber(today, "morning", "123")
        setWinningNumber(today, "evening", "456")
        assertEquals("123", WinningNumberStore.getWinningNumber(app, today, "morning"))
        assertEquals("456", WinningNumberStore.getWinningNumber(app, today, "evening"))
        // A date with no stored number reads back as an empty string.
        assertEquals("", WinningNumberStore.getWinningNumber(app, "2000-01-01", "morning"))
    }
}
