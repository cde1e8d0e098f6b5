/*
 * Builds the pre-order picker in one call. setTimeRange stacks a range caption, a date picker, a
 * 24-hour clock and two buttons vertically, and presets the pickers from a single Calendar. OK
 * reads both pickers back into a new Calendar for the listener, and the second button passes null.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import com.norneno.domain.device.CalendarHolder
import com.norneno.domain.device.DateFormatProvider
import com.norneno.domain.helpers.StringResources
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.Calendar
import java.util.Date

// The pre-order's date and time (PreOrderPicker's bottom dialog): OK hands on the moment chosen, "As soon as possible" none
class TimeSelectionView(context: Context) : LinearLayout(context) {

    private val date = DatePicker(context)
    private val clock = TimePicker(context).apply { setIs24HourView(true) }

    // The orders' earliest and latest times, shown; the moment shown first: the selected one, else the earliest
    fun setTimeRange(earliest: Long, latest: Long, selected: Long?, listener: (Calendar?) -> Unit) {
        orientation = VERTICAL
        // The !! throws if the provider has no format. Both ends of the range are printed with it
        // into the pre_order_range template.
        val format = DateFormatProvider.dateFormat.get()!!
        addView(TextView(context).apply { text = StringResources.getString(R.string.pre_order_range).format(format.format(Date(earliest)), format.format(Date(latest))) })
        // For example, with selected null and earliest at 10:15 on some day, the pickers open on
        // that day at hour 10, minute 15.
        val shown = CalendarHolder.now().apply { timeInMillis = selected ?: earliest }
        date.updateDate(shown[Calendar.YEAR], shown[Calendar.MONTH], shown[Calendar.DAY_OF_MONTH])
        clock.hour = shown[Calendar.HOUR_OF_DAY]
        clock.minute = shown[Calendar.MINUTE]
        addView(date)
        addView(clock)
        addView(Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener {
                // Seconds and milliseconds are zeroed, so a pick of 14:30 yields exactly
                // 14:30:00.000. DatePicker's month is zero-based like Calendar's, so it passes
                // through unchanged.
                listener(CalendarHolder.now().apply { set(date.year, date.month, date.dayOfMonth, clock.hour, clock.minute, 0); set(Calendar.MILLISECOND, 0) })
            }
        })
        addView(Button(context).apply {
            setText(R.string.order_time_asap)
            setOnClickListener { listener(null) }
        })
    }
}
