/*
 * Three NumberPicker wheels for day, month and year, added left to right in that order. Any change
 * to the month or year recomputes how many days the day wheel offers. The date property reads and
 * writes a "yyyy-MM-dd" string, and formatDate turns such a string into the format LocationStore
 * gives.
 */
package com.norneno.presentation.base.view.wheelPicker

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.NumberPicker
import app.location.LocationStore
import com.norneno.domain.device.CalendarHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Day, month and year wheels; `date` is the server's "yyyy-MM-dd", formatDate shows one in the location's format
@SuppressLint("ViewConstructor")
class WheelPicker(context: Context) : LinearLayout(context) {

    private val day = wheel(1, 31)
    private val month = wheel(1, 12)
    /**
     * The years run from 1900 up to the current year from CalendarHolder.
     */
    private val year = wheel(1900, CalendarHolder.now().get(Calendar.YEAR))

    init {
        gravity = android.view.Gravity.CENTER
        // the days follow the month's length
        val update = NumberPicker.OnValueChangeListener { _, _, _ -> fitDays() }
        month.setOnValueChangedListener(update)
        year.setOnValueChangedListener(update)
    }

    var maxYear: Int
        get() = year.maxValue
        set(value) {
            year.maxValue = value
            // Raising or lowering the limit also selects that year.
            year.value = value
        }

    /**
     * The getter always returns a zero-padded string such as 2001-03-07; the setter leaves the
     * wheels unchanged when the text is null or cannot be parsed.
     */
    var date: String?
        get() = String.format(Locale.US, "%04d-%02d-%02d", year.value, month.value, day.value)
        set(value) {
            val calendar = Calendar.getInstance().apply { time = parse(value) ?: return }
            year.value = calendar.get(Calendar.YEAR)
            month.value = calendar.get(Calendar.MONTH) + 1
            // The days are fitted to the new month before the day is set; moving from April to day
            // 31 of May first raises the maximum from 30 to 31, so 31 is not clamped.
            fitDays()
            day.value = calendar.get(Calendar.DAY_OF_MONTH)
        }

    val formattedDate: String get() = formatDate(date).orEmpty()

    /**
     * Returns null when the date is null or cannot be parsed.
     */
    fun formatDate(date: String?): String? = parse(date)?.let { SimpleDateFormat(LocationStore.getTimeFormat(), Locale.US).format(it) }

    private fun parse(date: String?) = date?.let { runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it) }.getOrNull() }

    private fun fitDays() {
        // The length of the selected month in the selected year: February 2024 gives 29, February
        // 2023 gives 28.
        day.maxValue = Calendar.getInstance().apply { set(year.value, month.value - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun wheel(min: Int, max: Int) = NumberPicker(context).also {
        it.minValue = min
        it.maxValue = max
        addView(it)
    }
}
