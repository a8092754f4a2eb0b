package com.valbetia.admin.ledger

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.graphics.Color
import androidx.core.content.FileProvider
import java.io.File

/** Label colour of the payout top bar's text buttons, light enough for its dark bar. */
val Blue4 = Color(0xFF42A5F5)

private fun exportFile(context: Context, name: String) = File(context.cacheDir, "exports/$name").apply { parentFile?.mkdirs() }

/**
 * Writes the rows and their total as a plain PDF (Helvetica text, 50 lines a page) and hands the
 * file to onShare, when given, and to onSave. Written by hand, so it needs no native PdfDocument.
 */
fun exportPayoutListToPdf(
    context: Context,
    rows: List<Pair<String, Int>>,
    total: Int,
    sortByAmount: Boolean,
    onShare: ((File) -> Unit)?,
    onSave: (File) -> Unit
) {
    val lines = listOf("Payout list (by ${if (sortByAmount) "amount" else "number"})", "Number    Amount") +
        rows.map { "${it.first}    ${it.second}" } + "Total    $total"
    val pages = lines.chunked(50)
    // Objects 1 to 3 are the catalog, the page tree and the font; then each page and its content.
    val objects = mutableListOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
    )
    pages.forEachIndexed { i, page ->
        val text = page.withIndex().joinToString("\n", "BT /F1 12 Tf\n", "\nET") { (n, line) ->
            "1 0 0 1 50 ${800 - 15 * n} Tm (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj"
        }
        objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * i} 0 R >>"
        objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
    }
    val pdf = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = pdf.length
    pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
    pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    val file = exportFile(context, "PayoutList.pdf").apply { writeText(pdf.toString(), Charsets.ISO_8859_1) }
    onShare?.invoke(file)
    onSave(file)
}

/** Sends the file to a chooser through the app's FileProvider. */
fun shareFile(context: Context, file: File, name: String, title: String) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    val send = Intent(Intent.ACTION_SEND)
        .setType(if (name.endsWith(".pdf")) "application/pdf" else "text/csv")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_TITLE, name)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, title))
}

/** Copies the file into the device's Downloads under name. */
fun savePdfToDownloads(context: Context, file: File, name: String) {
    val values = ContentValues().apply {
        put(MediaStore.Downloads.DISPLAY_NAME, name)
        put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
    }
    val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return
    context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
}

/** Writes the rows and their total as CSV, which a spreadsheet opens, and shares it. */
fun exportToExcel(context: Context, rows: List<Pair<String, Int>>, total: Int) {
    val csv = buildString {
        appendLine("Number,Amount")
        rows.forEach { appendLine("${it.first},${it.second}") }
        appendLine("Total,$total")
    }
    val file = exportFile(context, "PayoutList.csv").apply { writeText(csv) }
    shareFile(context, file, "PayoutList.csv", "Excel")
}
