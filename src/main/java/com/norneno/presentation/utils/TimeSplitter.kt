package com.norneno.presentation.utils

import java.util.concurrent.TimeUnit

object TimeSplitter {

    // Splits a span of seconds into days, hours, minutes and seconds
    fun split(seconds: Long, callback: (days: Int, hours: Int, minutes: Int, seconds: Int) -> Unit) {
        callback(
            TimeUnit.SECONDS.toDays(seconds).toInt(),
            (TimeUnit.SECONDS.toHours(seconds) % 24).toInt(),
            (TimeUnit.SECONDS.toMinutes(seconds) % 60).toInt(),
            (seconds % 60).toInt()
        )
    }
}
