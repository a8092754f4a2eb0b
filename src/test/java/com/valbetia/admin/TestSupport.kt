package com.valbetia.admin

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valbetia.admin.store.CommissionStore
import com.valbetia.admin.store.Entry
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.LocalDate

val app: Context get() = RuntimeEnvironment.getApplication()
val today: String get() = LocalDate.now().toString()

/** Starts the activity that the app last asked for, as Android would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> launchNext(): ActivityController<T> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup()
}

fun ActivityController<*>.close() {
    pause().stop().destroy()
}

fun setWinningNumber(date: String, timeId: String, number: String) {
    val prefs = app.getSharedPreferences("seller_settings_prefs", Context.MODE_PRIVATE)
    val key = "${timeId}_result_map"
    prefs.edit().putString(key, JSONObject(prefs.getString(key, "{}")!!).put(date, number).toString()).commit()
}

fun setSellerPref(key: String, value: String?) {
    app.getSharedPreferences("seller_settings_prefs", Context.MODE_PRIVATE).edit().putString(key, value).commit()
}

/** Adds a commission and returns its id. */
fun addCommission(name: String, rate: String): String {
    CommissionStore.addCommission(name, rate)
    return CommissionStore.getCommissions().last().commissionId
}

/** Stores one submission of the commission for date and the current sales time. */
fun submit(commissionId: String, date: String, vararg entries: Pair<String, Int>) {
    setSellerPref("selected_date", date)
    CommissionStore.addSubmission(app, commissionId, listOf(CommissionStore.Block("t", entries.map { Entry(it.first, it.second) })))
    setSellerPref("selected_date", null)
}

fun ComposeTestRule.click(text: String) = onNodeWithText(text).performClick()

/** Clicks each key of the keypad in turn. */
fun ComposeTestRule.keys(vararg labels: String) = labels.forEach { click(it) }

/** The keypad's amount field, which shows "0" while empty, like the 0 key after it. */
fun ComposeTestRule.clickAmountField() = onAllNodes(hasText("0") and hasClickAction())[0].performClick()

/** The empty text field that shows this placeholder. */
fun ComposeTestRule.textField(placeholder: String) = onNode(hasSetTextAction() and hasText(placeholder))

/**
 * Two commissions of today's morning with winning number 123: Ko Ko (10%) stakes 123, its
 * neighbour 124, its permutation 132 and 555; Ma Ma (20%) stakes the neighbour 122 and 999.
 */
fun seedTwoCommissions() {
    val koKo = addCommission("Ko Ko", "10")
    val maMa = addCommission("Ma Ma", "20")
    submit(koKo, today, "123" to 10, "124" to 20, "132" to 5, "555" to 100)
    submit(maMa, today, "122" to 30, "999" to 200)
    setWinningNumber(today, "morning", "123")
}

/** The start's figures read the stores again, as when it is shown again. */
fun ComposeTestRule.refreshStart() = runOnUiThread { MainActivity.appState.refresh() }
