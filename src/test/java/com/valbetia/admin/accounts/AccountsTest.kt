/*
 * Robolectric Compose test of the accounts cards for the two seeded commissions. It checks each
 * card's figures, the order by sales, CommissionManager's stored results, the clipboard summary,
 * and how switching to the evening keeps the figures of each sales time apart.
 */
package com.valbetia.admin.accounts

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import com.valbetia.admin.MainActivity
import com.valbetia.admin.app
import com.valbetia.admin.click
import com.valbetia.admin.refreshStart
import com.valbetia.admin.seedTwoCommissions
import com.valbetia.admin.today
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun cardsShowEachCommissionsFiguresSortedBySales() {
        seedTwoCommissions()
        rule.refreshStart()
        rule.click("Accounts")

        // Ma Ma: 230 at 20% = 46, net 184; neighbour 122: 30 x 10 = 300; 300 - 184 = 116.
        // Ko Ko: 135 at 10% = 13, net 122; direct 10 x 80 = 800; neighbours 124 and 132: 25 x 10 = 250; 1050 - 122 = 928.
        listOf("46 ကျပ် ( 20% )", "184 ကျပ်", "0 ( 0 ဘိုး )", "300 ( 30 ဘိုး )", "116 ကျပ်",
            "13 ကျပ် ( 10% )", "122 ကျပ်", "800 ( 10 ဘိုး )", "250 ( 25 ဘိုး )", "928 ကျပ်")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // A smaller top means higher on screen, so Ma Ma's 230 in sales is listed above Ko Ko's
        // 135.
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Ma Ma") < top("Ko Ko"))
        // Results are keyed by commission id, date and sales time; "1" is the id expected for Ko
        // Ko, the first commission added.
        val koKo = CommissionManager.results.getValue(Triple("1", LocalDate.parse(today), "morning"))
        assertEquals(CommissionManager.SalesResult(928, false, null, "123"), koKo)

        rule.onNodeWithText("Ko Ko").performTouchInput { longClick() }
        // A long click copies a text summary of the card that gives the amount in Ks.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains("928 Ks"))

        // The picker's evening has no sales.
        rule.click("မနက်")
        // The picker button shows the current sales time; choosing ညနေ switches the cards to the
        // evening.
        rule.click("ညနေ")
        // Both cards show 0ကျပ်, written without a space.
        assertEquals(2, rule.onAllNodesWithText("0ကျပ်").fetchSemanticsNodes().size)
        // The evening's figures are kept under the evening, and the morning's stay.
        assertEquals(CommissionManager.SalesResult(0, false, null, null), CommissionManager.results[Triple("1", LocalDate.parse(today), "evening")])
        assertEquals(koKo, CommissionManager.results[Triple("1", LocalDate.parse(today), "morning")])
    }
}
