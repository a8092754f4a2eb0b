package com.valbetia.admin

/** A sales round of the day: its commission %, the direct multiplier and the neighbour multiplier. */
data class SalesTime(
    val id: String,
    val name: String,
    val commission: Double,
    val multiplier: Int,
    val neighborMultiplier: Int
)
