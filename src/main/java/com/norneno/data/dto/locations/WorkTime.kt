package com.norneno.data.dto.locations

// A district's working days, one line each ("Mon-Fri 10:00-22:00")
class WorkTime(val days: List<String>? = null) {
    val daysGlued: String get() = days.orEmpty().joinToString("\n")
}
