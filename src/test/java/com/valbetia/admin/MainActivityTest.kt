/*
 * Robolectric Compose tests of the start screen. They open every screen from the start and come
 * back to it, and they carry a sales time, a submission and a winning number from the start into
 * the accounts, payout and footer figures. One test also draws the start into a PNG file.
 */
package com.valbetia.admin

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startOpensEveryScreenAndBackReturns() {
        rule.click("Commissions")
        val commissions = launchNext<CommissionActivity>()
        rule.onNodeWithText("Rate %").assertExists()
        commissions.close()

        // Each screen, then the system back or its own back, returns to the start.
        val screens = listOf("Accounts" to "မနက်", "Payout" to "ပေးငွေစာရင်း (Payout)", "Calculator" to "ဂဏန်းတွက်",
            "Break" to "Analyze & Save", "Brokers" to "ဒိုင်စာရင်း")
        for ((entry, shown) in screens) {
            rule.click(entry)
            rule.onNodeWithText(shown).assertExists()
            // The back is sent through the activity's dispatcher, as the system back key would
            // send it.
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Valbetia Admin").assertExists()
        }
        rule.click("Payout")
        // Payout's own back button is found by its content description.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Valbetia Admin").assertExists()
    }

    @Test
    fun salesTimeAndWinningNumberChosenAtTheStartReachTheScreens() {
        rule.click("ညနေ")
        rule.click("Commissions")
        // Android pauses the start behind the activity it opens, and resumes it on return.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        val commissions = launchNext<CommissionActivity>()
        rule.textField("Name").performTextInput("Ko Ko")
        rule.textField("Rate %").performTextInput("10")
        rule.click("Add")
        rule.click("Ko Ko")
        // This second CommissionActivity is the keypad, opened by clicking the new commission.
        val keypad = launchNext<CommissionActivity>()
        rule.keys("1", "2", "3")
        rule.clickAmountField()
        rule.keys("1", "00", "OK", "Submit", "Save")
        keypad.close()
        commissions.close()
        // Resuming the start makes it read the new evening submission.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)

        rule.textField("Winning number").performTextInput("123")
        // The number is saved for the sales time chosen at the start, the evening.
        rule.click("Save")
        // 100 on 123 pays 100 x 80 directly, in the footer, the payout list and the evening card.
        rule.onNodeWithText("8000").assertExists()
        rule.click("Payout")
        rule.onNodeWithText("123 (W)").assertExists()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.click("Accounts")
        rule.onNodeWithText("8000 ( 100 ဘိုး )").assertExists()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

        rule.click("မနက်")
        // The morning has no sales, so the payout figure goes away and the winning-number field is
        // empty, which lets its placeholder match.
        rule.onNodeWithText("8000").assertDoesNotExist()
        rule.onNodeWithText("စုစုပေါင်း").assertExists()
        rule.textField("Winning number").assertExists()
    }

    /** The README's start command: a picture of the first screen under target/. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startScreenPicture() {
        rule.onNodeWithText("Brokers").assertExists()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // GraphicsMode NATIVE gives real drawing, so the decor view paints actual pixels into the
        // bitmap.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // The relative path is resolved against the test run's working directory.
        val file = File("target/start-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertEquals(true, file.length() > 0)
    }
}
