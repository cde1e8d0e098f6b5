package com.norneno.domain.helpers

import com.norneno.data.dto.PickupAddress
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import com.norneno.domain.device.CalendarHolder
import java.util.Calendar

// The menu's check of the shop's hours, on the branch's work time; and the pre-order's check of a time
object WorkingHoursChecker {

    // Delivery works now: the menu has nothing to tell
    fun isDeliveryOpen() = DayOffChecker.checkDeliveryOpen()

    // Pickup doesn't work now either
    fun isShopClosed() = !DayOffChecker.checkPickupOpen()

    // The pre-order's minutes ahead for a delivery when the settings give none
    fun defaultMinutes() = 60

    /**
     * Only the hour and minute of time are compared; its date is never looked at. Unknown hours
     * count as open.
     */
    fun isOpenForDelivery(time: Calendar) = DayOffChecker.isOpen(DayOffChecker.hours(false), time)

    // The branch's pickup hours serve all its pickup addresses
    fun isOpenForPickup(@Suppress("UNUSED_PARAMETER") address: PickupAddress, time: Calendar) = DayOffChecker.isOpen(DayOffChecker.hours(true), time)

    // The hours of pickup (an address given) or delivery as periods in millis of the day; none when unknown
    fun workingHours(@Suppress("UNUSED_PARAMETER") time: Calendar, address: PickupAddress?) =
        WorkingHours(listOfNotNull(DayOffChecker.hours(address != null)?.let { (from, to) -> Period(from * 60000L, to * 60000L) }))

    /**
     * Empty when the branch's hours are unknown; otherwise one period.
     */
    class WorkingHours(val periods: List<Period>)

    /**
     * Millis from midnight: "09:30" is 570 minutes, so 34200000. end is below begin when the hours
     * run past midnight.
     */
    class Period(val begin: Long, val end: Long)
}

// Whether delivery and pickup work now, in the city's time zone (hours unknown: they do)
object DayOffChecker {

    fun checkDeliveryOpen() = isOpen(hours(false))

    fun checkPickupOpen() = isOpen(hours(true))

    // The branch's "HH:mm" from and to, as minutes of the day
    fun hours(pickup: Boolean): Pair<Int, Int>? {
        // No cached branch data, or no work time in it, gives null, which counts as open.
        val work = BranchDataCache.getData()?.workTime
        // Fewer than two entries gives null as well; any entries past the second are ignored.
        val hours = (if (pickup) work?.pickup else work?.delivery)?.takeIf { it.size >= 2 } ?: return null
        // For example "10:00" and "02:30" give 600 to 150. A part that isn't a number throws
        // NumberFormatException.
        return hours.map { it.substringBefore(':').toInt() * 60 + it.substringAfter(':').toInt() }.let { it[0] to it[1] }
    }

    // to before from runs past midnight
    fun isOpen(hours: Pair<Int, Int>?, time: Calendar = CalendarHolder.now()): Boolean {
        // With no hours known, everything is open.
        val (from, to) = hours ?: return true
        val now = time[Calendar.HOUR_OF_DAY] * 60 + time[Calendar.MINUTE]
        // from is included and to is not. For 22:00–02:00 (1320 to 120), 01:00 (60) is open and
        // 12:00 (720) is closed. When from equals to, it is never open.
        return if (from <= to) now in from until to else now >= from || now < to
    }
}
