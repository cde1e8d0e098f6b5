package com.norneno.domain.device

import app.location.LocationStore
import java.text.SimpleDateFormat
import java.util.Locale

// A date format in the location's time zone
class DateFormatProvider(pattern: String, locale: Locale = Locale.getDefault()) : SimpleDateFormat(pattern, locale) {

    init {
        timeZone = LocationStore.getTimeZone()
    }

    companion object {
        // Each thread's format of the location's dates, set on every get() to the location's pattern and zone
        val dateFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue(): SimpleDateFormat = SimpleDateFormat()

            override fun get(): SimpleDateFormat = super.get()!!.apply {
                applyPattern(LocationStore.getDateFormat())
                timeZone = LocationStore.getTimeZone()
            }
        }
    }
}
