/*
 * Opens a bottom-sheet time picker for a pre-order and validates the chosen moment against
 * regional settings and working hours. recalculateLimits turns the settings into absolute earliest
 * and latest epoch-millisecond bounds, and both show and validateTime refresh them before use, so
 * the bounds follow the current clock and isPickup. A picked result flows through
 * dispatchSelection and notifySelection to one of the callbacks: onEmpty for no choice,
 * onTimeError with a localized message, or onDateSelected. isAvailable reuses the same validation
 * without firing any callback.
 */
package app.preorder

import android.content.Context
import app.base.BaseActivity
import com.norneno.domain.helpers.StringResources
import app.dialogs.createBottomDialog
import app.location.AppConfig
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.settings.getMaximumTimeDays
import com.norneno.data.dto.settings.getMinimumTimeMinutes
import com.norneno.domain.device.CalendarHolder
import com.norneno.domain.device.DateFormatProvider
import com.norneno.domain.helpers.WorkingHoursChecker
import com.norneno.presentation.feature.personalinfo.view.TimeSelectionView
import com.norneno.presentation.utils.TimeSplitter
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.Calendar
import java.util.Locale

class PreOrderPicker {

    /**
     * Used only by formatCalendar to render a chosen time for display in the device locale.
     */
    private val formatter = DateFormatProvider("HH:mm dd/MM/yyyy", Locale.getDefault())
    /**
     * These four values are overwritten by recalculateLimits; the earliest and latest values are
     * absolute epoch millis, and maxIntervalDays only feeds the error text.
     */
    private var minimumTimeMinutes: Int = 0
    private var earliestTimeMillis: Long = 0
    private var latestTimeMillis: Long = 0
    private var maxIntervalDays: Int = 0

    var onDateSelected: ((Calendar) -> Unit)? = null
    var onTimeError: ((String) -> Unit)? = null
    var onEmpty: (() -> Unit)? = null
    /**
     * Set before show or validation, because it switches the settings branch, whether pickup or
     * delivery hours are checked, and whether the minimum is added to the latest bound and to
     * period ends.
     */
    var isPickup: Boolean = false
    var pickupAddress: PickupAddress? = null

    private fun notifySelection(calendar: Calendar) {
        val error = validateTime(calendar)

        if (error == null) {
            onDateSelected?.invoke(calendar)
        } else {
            onTimeError?.invoke(error)
        }
    }

    /**
     * Returns null when the time is acceptable, otherwise the message of the first failing check
     * in this order: past, too soon, too far ahead, outside pickup hours, outside delivery hours.
     */
    private fun validateTime(selectedTime: Calendar): String? {
        val now = CalendarHolder.now().timeInMillis
        // Refreshes the bounds against the current clock so the checks below never use limits left
        // over from an earlier show call.
        recalculateLimits()

        val minimumTimeMillis = minimumTimeMinutes * 60000L

        val selectedTimeMillis = selectedTime.timeInMillis
        // selected time shifted back by the minimum preparation time
        val preparationStartTime = CalendarHolder.now().apply { timeInMillis = selectedTimeMillis - minimumTimeMillis }

        // Hours are judged at preparationStartTime, not at the selected time; for example, a 19:30
        // delivery with a 45-minute minimum is checked at 18:45. with(selectedTime) only supplies
        // the receiver for the getString extension.
        return with(selectedTime) {
            when {
                selectedTimeMillis < now -> getString(R.string.pre_order_error_time_before)

                // The message re-reads the configured minimum rather than using
                // minimumTimeMinutes, which for delivery may hold the WorkingHoursChecker default.
                earliestTimeMillis > selectedTimeMillis -> {
                    val minimumMinutes = getMinimumTimeMinutes(
                        AppConfig.getRegionalSettings()?.preOrderSettings,
                        isPickup
                    )
                    getString(R.string.pre_order_error_min_interval).format(minimumMinutes)
                }

                latestTimeMillis < selectedTimeMillis -> getString(R.string.pre_order_error_max_interval)
                    .format(maxIntervalDays)

                // let yields null when pickupAddress is null, and null == true is false, so a
                // pickup without an address skips the hours check.
                isPickup && pickupAddress?.let { !WorkingHoursChecker.isOpenForPickup(it, preparationStartTime) } == true -> {
                    val workingHoursString = formatPeriods(preparationStartTime)
                    // An empty string means formatPeriods found no non-zero period that day, so a
                    // day-off message replaces the hours text; the delivery branch below does the
                    // same.
                    if (workingHoursString.isEmpty()) getString(R.string.pre_order_error_pickup_day_off)
                    else getString(R.string.pre_order_error_pickup_time)
                        .format(workingHoursString)
                }

                !isPickup && !WorkingHoursChecker.isOpenForDelivery(preparationStartTime) -> {
                    val workingHoursString = formatPeriods(preparationStartTime)
                    if (workingHoursString.isEmpty()) getString(R.string.pre_order_error_day_off)
                    else getString(R.string.pre_order_error_delivery_time)
                        .format(workingHoursString)
                }

                else -> null
            }
        }
    }

    /**
     * Null counts as unavailable; otherwise this runs the full validation, including the limit
     * refresh, without invoking any callback.
     */
    fun isAvailable(calendar: Calendar?): Boolean =
        calendar != null && validateTime(calendar) == null

    fun formatCalendar(calendar: Calendar): String = formatter.format(calendar.time)

    /**
     * notifySelection returns Unit, never null, so onEmpty runs only when the picker hands back no
     * calendar.
     */
    private fun dispatchSelection(calendar: Calendar?) {
        calendar
            ?.let { notifySelection(it) }
            ?: onEmpty?.invoke()
    }

    private fun recalculateLimits() {
        val now = CalendarHolder.now()
        val settings = AppConfig.getRegionalSettings()

        minimumTimeMinutes = getMinimumTimeMinutes(settings?.preOrderSettings, isPickup)

        // A zero delivery minimum falls back to WorkingHoursChecker.defaultMinutes, while pickup
        // keeps zero and may start at the current time.
        if (minimumTimeMinutes == 0 && !isPickup) {
            minimumTimeMinutes = WorkingHoursChecker.defaultMinutes()
        }

        // For example, a 30-minute minimum gives earliest = now + 1,800,000 ms.
        earliestTimeMillis = now.timeInMillis + minimumTimeMinutes * 60000L

        val maxTimeDays = AppConfig.getRegionalSettings()
            ?.preOrderSettings
            ?.let { getMaximumTimeDays(it, isPickup) }
            ?: 0L

        // With no configured maximum the window is a flat 7 days; with one, it is that many whole
        // days plus the rest of today from TimeSplitter.
        if (maxTimeDays == 0L) {
            // one week
            latestTimeMillis = 604800000L
            maxIntervalDays = 7
        } else {
            latestTimeMillis = 86400000L * maxTimeDays + TimeSplitter.millisLeftOfDay(now)
            maxIntervalDays = maxTimeDays.toInt()
        }

        // Delivery extends the latest bound by the preparation minimum, matching the shift
        // formatPeriods applies to period ends.
        if (!isPickup) {
            latestTimeMillis += minimumTimeMinutes * 60000L
        }

        // Until here latestTimeMillis is an offset, and adding now makes it absolute; for delivery
        // with no maximum and a 60-minute minimum that is now + 604,800,000 + 3,600,000.
        latestTimeMillis += now.timeInMillis
    }

    /**
     * Declared on Calendar so it resolves inside with(selectedTime); the receiver itself is
     * ignored.
     */
    private fun Calendar.getString(resId: Int): String = StringResources.getString(resId)

    /**
     * Lists periods as "HH:mm - HH:mm" joined by ", ", shifting begins by the minimum and ends
     * only for delivery; for example, begin 36,000,000 ms with a 45-minute minimum gives 645
     * minutes, shown as 10:45.
     */
    private fun formatPeriods(time: Calendar): String {
        val hours = WorkingHoursChecker.workingHours(time, pickupAddress)
        val result = mutableListOf<String>()

        // periods are in millis of day; hours past midnight wrap around
        hours.periods.forEach {
            // A period whose begin and end are both zero is skipped, so a fully closed day yields
            // an empty string.
            val timeLine =
                if (it.begin == 0L && it.end == 0L) null
                else {
                    // Hours of 24 or more lose 24 once, so 1,500 minutes prints its hour as 01.
                    val beginHours =
                        (it.begin / 60000 + minimumTimeMinutes).let { (it / 60).toInt() }.let { if (it < 24) it else it - 24 }
                            .let { String.format("%02d", it) }
                    val beginMinutes =
                        (it.begin / 60000 + minimumTimeMinutes).let { (it % 60).toInt() }
                            .let { String.format("%02d", it) }

                    val endHours =
                        (it.end / 60000 + if (isPickup) 0 else minimumTimeMinutes).let { (it / 60).toInt() }.let { if (it < 24) it else it - 24 }
                            .let { String.format("%02d", it) }
                    val endMinutes = (it.end / 60000 + if (isPickup) 0 else minimumTimeMinutes).let { (it % 60).toInt() }
                        .let { String.format("%02d", it) }

                    "$beginHours:$beginMinutes - $endHours:$endMinutes"
                }
            timeLine?.let { result.add(it) }
        }

        return result.joinToString()
    }

    /**
     * This only acts when the context is a BaseActivity; any other context shows nothing. The
     * limits are refreshed first so the view's range reflects this moment.
     */
    fun show(context: Context, selectedTime: Calendar?) {
        recalculateLimits()

        (context as? BaseActivity)?.also {
            val dialogView = TimeSelectionView(context)
            val bottomDialogFragment =
                it.createBottomDialog(dialogView, false, true)

            // The view gets the absolute bounds and the previous selection, if any, and its
            // callback dispatches the result before dismissing the sheet.
            dialogView.setTimeRange(
                earliestTimeMillis,
                latestTimeMillis,
                selectedTime?.timeInMillis
            ) {
                dispatchSelection(it)
                bottomDialogFragment.dismiss()
            }

            bottomDialogFragment.show(it.supportFragmentManager, "BottomDialog")
        }
    }
}
