package com.norneno.domain.helpers

import app.location.LocationStore
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import java.util.Calendar

// The menu's check of the shop's hours, on the branch's work time
object WorkingHoursChecker {

    // Delivery works now: the menu has nothing to tell
    fun isDayOff() = DayOffChecker.checkDeliveryOpen()

    // Pickup doesn't work now either
    fun isShopClosed() = !DayOffChecker.checkPickupOpen()
}

// Whether delivery and pickup work now, in the city's time zone (hours unknown: they do)
object DayOffChecker {

    fun checkDeliveryOpen() = isOpen(BranchDataCache.getData()?.workTime?.delivery)

    fun checkPickupOpen() = isOpen(BranchDataCache.getData()?.workTime?.pickup)

    // "HH:mm" from and to; to before from runs past midnight
    private fun isOpen(hours: List<String>?): Boolean {
        if (hours == null || hours.size < 2) return true
        val (from, to) = hours.map { it.substringBefore(':').toInt() * 60 + it.substringAfter(':').toInt() }
        val now = Calendar.getInstance(LocationStore.getTimeZone()).run { get(Calendar.HOUR_OF_DAY) * 60 + get(Calendar.MINUTE) }
        return if (from <= to) now in from until to else now >= from || now < to
    }
}
