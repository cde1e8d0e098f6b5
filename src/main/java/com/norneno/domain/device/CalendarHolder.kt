package com.norneno.domain.device

import app.location.LocationStore
import java.util.Calendar

object CalendarHolder {

    // Each thread's calendar, set on every get() to the present moment in the location's time zone
    val timeProvider: ThreadLocal<Calendar> = object : ThreadLocal<Calendar>() {
        override fun initialValue(): Calendar = Calendar.getInstance()

        override fun get(): Calendar = super.get()!!.apply {
            timeZone = LocationStore.getTimeZone()
            timeInMillis = System.currentTimeMillis()
        }
    }

    // The present moment in the location's time zone, a calendar of its own
    fun now(): Calendar = timeProvider.get()!!.clone() as Calendar
}
