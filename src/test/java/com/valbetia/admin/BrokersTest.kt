/*
 * Robolectric Compose tests that add brokers, key a card through the editor, and view, edit and
 * delete cards and brokers, checking both the screen texts and BrokerStore. Each activity the app
 * asks to open is built with launchNext and closed by hand. The start is then resumed again before
 * its totals are checked.
 */
package com.valbetia.admin

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import com.valbetia.admin.store.BrokerStore
import com.valbetia.admin.store.Entry
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrokersTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The start comes back to the front, as after another activity closes. */
    private fun resumeStart() {
        // STARTED pauses the resumed activity, so the following move to RESUMED runs onResume
        // again; a lone move to RESUMED from RESUMED would do nothing.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    /**
     * A long press opens the row's Edit and Delete choices used below.
     */
    private fun longPress(text: String) = rule.onNodeWithText(text).performTouchInput { longClick() }

    /**
     * hasSetTextAction restricts the match to editable fields, so a plain label with the same text
     * such as a total is not replaced.
     */
    private fun changeAmount(from: String, to: String) =
        rule.onNode(hasSetTextAction() and hasText(from)).performTextReplacement(to)

    @Test
    fun brokerCardIsKeyedViewedEditedAndDeleted() {
        rule.click("Brokers")
        rule.textField("Name").performTextInput("Ko Aung")
        rule.click("Add")
        longPress("Ko Aung")
        rule.click("Edit")
        // Clicking Edit only records the start of BrokerEditorActivity, and launchNext builds and
        // sets it up from that intent.
        val editor = launchNext<BrokerEditorActivity>()
        rule.keys("1", "2", "3")
        rule.clickAmountField()
        // The amount keys 1 and 00 make 100 on number 123, which is the card total checked below.
        rule.keys("1", "00", "OK", "Submit", "Save")
        editor.close()
        resumeStart()
        rule.onNodeWithText("Total 100").assertExists()

        rule.click("Ko Aung")
        val detail = launchNext<BrokerDetailActivity>()
        // Detail rows start with a space, which keeps the exact-text match apart from the start's
        // "Total 100".
        rule.onNodeWithText(" Total 100").assertExists()
        rule.click(" Total 100")
        val view = launchNext<ViewSoldCardActivity>()
        // The card title is the broker's name and its sequence number.
        rule.onNodeWithText("Ko Aung #1").assertExists()
        rule.onNodeWithText("123").assertExists()
        view.close()

        longPress(" Total 100")
        rule.click("Edit")
        val edit = launchNext<EditCardActivity>()
        changeAmount("100", "250")
        rule.click("Save")
        edit.close()
        // Pausing and resuming the detail makes it show the edited total of 250; the start follows
        // once it is resumed.
        detail.pause().resume()
        rule.onNodeWithText(" Total 250").assertExists()
        resumeStart()
        rule.onNodeWithText("Total 250").assertExists()

        longPress(" Total 250")
        rule.click("Delete")
        rule.onNodeWithText(" Total 250").assertDoesNotExist()
        // Deleting the only card leaves the broker with no records in the store.
        assertEquals(emptyList<BrokerStore.Record>(), BrokerStore.getBrokerRecords("Ko Aung"))
        detail.close()

        rule.textField("Name").performTextInput("Ko Ko")
        rule.click("Add")
        longPress("Ko Aung")
        rule.click("Delete")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        rule.onNodeWithText("Ko Aung").assertDoesNotExist()
        assertEquals(listOf("Ko Ko"), BrokerStore.getBrokers())
        // The row that moved up opens its own broker.
        rule.click("Ko Ko")
        // The intent must carry Ko Ko, which is now the first row where the deleted Ko Aung used
        // to be.
        assertEquals("Ko Ko", launchNext<BrokerDetailActivity>().get().intent.getStringExtra(BrokerDetailActivity.EXTRA_BROKER_NAME))
    }

    @Test
    fun secondRowReachesTheSecondCardOnly() {
        BrokerStore.addBroker("B")
        BrokerStore.addRecord(app, "B", listOf(Entry("111", 10)))
        BrokerStore.addRecord(app, "B", listOf(Entry("222", 20)))
        rule.click("Brokers")
        rule.click("B")
        launchNext<BrokerDetailActivity>()

        // Newest first: row 00 is the card of 222, row 01 the card of 111.
        rule.click("01 ")
        val view = launchNext<ViewSoldCardActivity>()
        rule.onNodeWithText("111").assertExists()
        view.close()

        longPress("01 ")
        rule.click("Edit")
        val edit = launchNext<EditCardActivity>()
        changeAmount("10", "15")
        rule.click("Save")
        edit.close()
        // Only the card of 111 changed from 10 to 15; getBrokerRecords lists the cards in the
        // order they were added.
        assertEquals(listOf(15, 20), BrokerStore.getBrokerRecords("B").map { it.total })

        longPress("01 ")
        rule.click("Delete")
        // The remaining card keeps sequence number 2, so deleting does not renumber.
        assertEquals(listOf(2 to 20), BrokerStore.getBrokerRecords("B").map { it.sequenceNumber to it.total })
    }

    @Test
    fun blankNameAddsNoBroker() {
        rule.click("Brokers")
        // A name of only spaces counts as blank.
        rule.textField("Name").performTextInput("   ")
        rule.click("Add")
        assertEquals(emptyList<String>(), BrokerStore.getBrokers())
    }
}
