/*
 * Stores commissions and submissions as two JSON arrays under separate SharedPreferences keys, and
 * defines Entry and its JSON converters, which BrokerStore uses too. Each read parses the whole
 * array again, and each add appends to it and rewrites it with apply. A submission takes the
 * selected date and sales-time id from SellerPrefs when it is saved. AppState and the entry
 * queries filter on those exact strings.
 */
package com.valbetia.admin.store

import android.content.Context
import com.valbetia.admin.Commission
import org.json.JSONArray
import org.json.JSONObject

data class Entry(val number: String, val amount: Int)

/**
 * Each entry becomes {"number", "amount"}, the same shape toEntries reads back; a missing field
 * makes getString or getInt throw JSONException.
 */
internal fun List<Entry>.toJson(): JSONArray =
    JSONArray().also { a -> forEach { a.put(JSONObject().put("number", it.number).put("amount", it.amount)) } }

internal fun JSONArray.toEntries(): List<Entry> =
    (0 until length()).map { getJSONObject(it).let { o -> Entry(o.getString("number"), o.getInt("amount")) } }

/** Commissions and their keyed submissions, kept as JSON in the app's prefs. Ready after init(). */
object CommissionStore {
    data class Block(val text: String, val entries: List<Entry>)

    data class Submission(val commissionId: String, val date: String, val timeOfDay: String, val blocks: List<Block>) {
        /**
         * Sums every entry of every block, so blocks of 100 and 50+25 total 175.
         */
        val total: Int get() = blocks.sumOf { b -> b.entries.sumOf { it.amount } }
    }

    /**
     * Holds the application context, not the activity passed to init.
     */
    lateinit var context: Context
        private set

    fun init(ctx: Context) {
        context = ctx.applicationContext
    }

    /**
     * Looked up on each access; using the store before init throws
     * UninitializedPropertyAccessException.
     */
    private val prefs get() = context.getSharedPreferences("commission_store", Context.MODE_PRIVATE)

    /**
     * A missing key reads as an empty array.
     */
    private fun load(key: String) = JSONArray(prefs.getString(key, "[]"))

    fun getCommissions(): List<Commission> = load("commissions").let { a ->
        (0 until a.length()).map { a.getJSONObject(it).let { o -> Commission(o.getString("id"), o.getString("name"), o.getString("rate")) } }
    }

    fun addCommission(name: String, rate: String) {
        val a = load("commissions")
        // The id is the list size plus one, so the third commission gets "3".
        a.put(JSONObject().put("id", (a.length() + 1).toString()).put("name", name).put("rate", rate))
        prefs.edit().putString("commissions", a.toString()).apply()
    }

    fun getAllSubmissions(): List<Submission> = load("submissions").let { a ->
        (0 until a.length()).map { i ->
            val o = a.getJSONObject(i)
            val blocks = o.getJSONArray("blocks").let { b ->
                (0 until b.length()).map { b.getJSONObject(it).let { x -> Block(x.getString("text"), x.getJSONArray("entries").toEntries()) } }
            }
            Submission(o.getString("commissionId"), o.getString("date"), o.getString("timeOfDay"), blocks)
        }
    }

    fun getSubmissions(commissionId: String): List<Submission> = getAllSubmissions().filter { it.commissionId == commissionId }

    /** (number, amount) of every entry keyed for that date and sales time. */
    fun getAllEntriesForDateAndTime(ctx: Context, date: String, timeId: String): List<Pair<String, Int>> =
        getAllSubmissions().filter { it.date == date && it.timeOfDay == timeId }
            .flatMap { it.blocks }.flatMap { it.entries }.map { it.number to it.amount }

    /** Saves one submission for the selected date and current sales time. */
    fun addSubmission(ctx: Context, commissionId: String, blocks: List<Block>): Submission {
        // The date and time come from prefs at save time; the caller does not pass them.
        val s = Submission(commissionId, SellerPrefs.getSelectedDate(ctx), SellerPrefs.getCurrentSalesTimeId(ctx), blocks)
        val blocksJson = JSONArray().also { a -> blocks.forEach { a.put(JSONObject().put("text", it.text).put("entries", it.entries.toJson())) } }
        val a = load("submissions").put(
            JSONObject().put("commissionId", s.commissionId).put("date", s.date).put("timeOfDay", s.timeOfDay).put("blocks", blocksJson)
        )
        prefs.edit().putString("submissions", a.toString()).apply()
        return s
    }
}
