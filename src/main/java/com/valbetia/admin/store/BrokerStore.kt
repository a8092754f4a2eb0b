/*
 * Keeps every broker in one JSON object under a single SharedPreferences key, mapping each name to
 * an array of card records. Every call loads and parses that object afresh, and every write saves
 * the whole object with apply. Cards are told apart by sequenceNumber. The screens address them by
 * position in shownRecords, and deleteRecord and updateRecord turn that position back into a
 * sequence number. init must run before any other call, because prefs is lateinit.
 */
package com.valbetia.admin.store

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** Brokers, in the order added, each with the cards keyed for them. Ready after init(). */
object BrokerStore {
    data class Record(
        val timeOfDay: String,
        val date: String,
        val timestamp: String,
        val sequenceNumber: Int,
        val entries: List<Entry>
    ) {
        val total: Int get() = entries.sumOf { it.amount }
    }

    private lateinit var prefs: SharedPreferences

    fun init(ctx: Context) {
        prefs = ctx.applicationContext.getSharedPreferences("broker_store", Context.MODE_PRIVATE)
    }

    private fun load() = JSONObject(prefs.getString("brokers", "{}")!!)

    private fun save(o: JSONObject) = prefs.edit().putString("brokers", o.toString()).apply()

    fun getBrokers(): List<String> = load().keys().asSequence().toList()

    fun addBroker(name: String) {
        val o = load()
        // A name that already exists is ignored, so its records are kept.
        if (!o.has(name)) save(o.put(name, JSONArray()))
    }

    fun deleteBroker(name: String): Boolean {
        val o = load()
        // Saves only when something was removed; an unknown name returns false.
        return (o.remove(name) != null).also { if (it) save(o) }
    }

    fun getBrokerRecords(name: String): List<Record> {
        // An unknown broker gives an empty list instead of throwing.
        val a = load().optJSONArray(name) ?: return emptyList()
        return (0 until a.length()).map { i ->
            val o = a.getJSONObject(i)
            Record(o.getString("timeOfDay"), o.getString("date"), o.getString("timestamp"), o.getInt("sequenceNumber"), o.getJSONArray("entries").toEntries())
        }
    }

    private fun saveRecords(name: String, records: List<Record>) {
        val a = JSONArray()
        records.forEach {
            a.put(JSONObject().put("timeOfDay", it.timeOfDay).put("date", it.date).put("timestamp", it.timestamp)
                .put("sequenceNumber", it.sequenceNumber).put("entries", it.entries.toJson()))
        }
        // Reloads before writing so other brokers' arrays are kept, and replaces this broker's
        // whole array.
        save(load().put(name, a))
    }

    /** The records as BrokerRecordsScreen lists them: current sales time, newest first. Its row index points here. */
    fun shownRecords(ctx: Context, name: String): List<Record> {
        val timeId = SellerPrefs.getCurrentSalesTimeId(ctx)
        // The descending sort puts the newest card at index 0.
        return getBrokerRecords(name).filter { it.timeOfDay == timeId }.sortedByDescending { it.sequenceNumber }
    }

    /** Adds a card for the selected date and current sales time, numbered after the broker's last. */
    fun addRecord(ctx: Context, name: String, entries: List<Entry>) {
        val records = getBrokerRecords(name)
        val now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        // One counter per broker across all dates and sales times: with cards numbered 1 to 4, the
        // next is 5 even when the current time has none.
        val next = (records.maxOfOrNull { it.sequenceNumber } ?: 0) + 1
        // timeOfDay holds the sales-time id, which is what shownRecords compares.
        saveRecords(name, records + Record(SellerPrefs.getCurrentSalesTimeId(ctx), SellerPrefs.getSelectedDate(ctx), now, next, entries))
    }

    fun deleteRecord(ctx: Context, name: String, index: Int) {
        // index is a row position in shownRecords; an index past the end throws.
        val target = shownRecords(ctx, name)[index]
        // Matched by sequenceNumber, which addRecord gives a value above every existing one.
        saveRecords(name, getBrokerRecords(name).filter { it.sequenceNumber != target.sequenceNumber })
    }

    fun updateRecord(ctx: Context, name: String, index: Int, entries: List<Entry>) {
        val target = shownRecords(ctx, name)[index]
        // Only the entries change; date, time and sequence number stay as they were.
        saveRecords(name, getBrokerRecords(name).map { if (it.sequenceNumber == target.sequenceNumber) it.copy(entries = entries) else it })
    }
}
