package com.norneno.presentation.utils

import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * A day is always counted as 24 hours.
 */
object TimeSplitter {

    // Splits a span of seconds into days, hours, minutes and seconds
    fun split(seconds: Long, callback: (days: Int, hours: Int, minutes: Int, seconds: Int) -> Unit) {
        // For example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
        callback(
            TimeUnit.SECONDS.toDays(seconds).toInt(),
            (TimeUnit.SECONDS.toHours(seconds) % 24).toInt(),
            (TimeUnit.SECONDS.toMinutes(seconds) % 60).toInt(),
            (seconds % 60).toInt()
        )
    }

    // The millis left of the time's day
    fun millisLeftOfDay(time: Calendar): Long =
        TimeUnit.DAYS.toMillis(1) - TimeUnit.HOURS.toMillis(time[Calendar.HOUR_OF_DAY].toLong()) -
            TimeUnit.MINUTES.toMillis(time[Calendar.MINUTE].toLong()) - time[Calendar.SECOND] * 1000L - time[Calendar.MILLISECOND]
}
