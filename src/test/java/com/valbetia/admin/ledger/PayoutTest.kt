/*
 * Robolectric Compose tests of the payout screen over the two seeded commissions with 123 winning.
 * They cover the marked list, the per-number view of who bet, the estimator, and the PDF, CSV,
 * share and download exports with their files, intents and MediaStore insert.
 */
package com.valbetia.admin.ledger

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valbetia.admin.MainActivity
import com.valbetia.admin.app
import com.valbetia.admin.click
import com.valbetia.admin.refreshStart
import com.valbetia.admin.seedTwoCommissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PayoutTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun openPayout() {
        seedTwoCommissions()
        rule.refreshStart()
        rule.click("Payout")
    }

    /**
     * The toolbar icons are found by content description.
     */
    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()

    @Test
    fun listShowsTheWinningNumberWithItsNeighboursAndWhoBetOnIt() {
        // The count 6 and the total 365 take in all six staked numbers (10 + 20 + 5 + 100 + 30 +
        // 200).
        listOf("123 (W)", "124 (N)", "122 (N)", "132 (N)", "321 (N)", "အကွက်ရေ: 6", "စုစုပေါင်း: 365")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("555").assertDoesNotExist()
        // Tapping a row lists only the commissions that staked that number.
        rule.click("122 (N)")
        rule.onNodeWithText("Ma Ma").assertExists()
        rule.onNodeWithText("Ko Ko").assertDoesNotExist()
    }

    @Test
    fun estimatorListsWhatEachNumberWouldCost() {
        tap("Estimator")
        // 365 at 10% leaves 329; 999 winning would pay 200 x 80 = 16000.
        listOf("-15671", "-7671", "-2071", "-1271", "-471", "-71", "အရှုံး = -27226", "အမြတ် = 0")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun exportsWriteTheRowsAndTheTotal() {
        tap("Print")
        // ISO-8859-1 maps each byte to one char, so the PDF can be searched as text.
        val pdf = File(app.cacheDir, "exports/PayoutList.pdf").readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"))
        listOf("(999    200) Tj", "(132    5) Tj", "(Total    365) Tj").forEach { assertTrue(it, it in pdf) }

        rule.click("Excel")
        val csv = File(app.cacheDir, "exports/PayoutList.csv").readText()
        // Rows are in descending amount, followed by the total.
        assertEquals("Number,Amount\n999,200\n555,100\n122,30\n124,20\n123,10\n132,5\nTotal,365\n", csv)
        val chooser = shadowOf(app as android.app.Application).nextStartedActivity
        // Excel starts a chooser whose EXTRA_INTENT is the send intent.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", send.type)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file is shared through the FileProvider URI under exports.
        assertEquals("content://com.valbetia.admin.fileprovider/exports/PayoutList.csv", uri.toString())

        tap("Share")
        val shared = shadowOf(app as android.app.Application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("application/pdf", shared.type)

        val downloaded = ByteArrayOutputStream()
        // The download's bytes are captured at this URI so they can be compared with the printed
        // PDF.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse("content://media/external/downloads/1"), downloaded)
        tap("Download PDF")
        val insert = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        assertTrue(insert.contentValues.getAsString(MediaStore.Downloads.DISPLAY_NAME).startsWith("PayoutList_"))
        assertEquals(pdf, downloaded.toString(Charsets.ISO_8859_1))
    }
}
