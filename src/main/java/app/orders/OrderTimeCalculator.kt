package app.orders

import com.norneno.data.dto.history.Order

// The times of an order's countdown to done
object OrderTimeCalculator {

    // ms since the order's countdown began, 0 without one
    fun getElapsedTime(order: Order): Long =
        order.timestampCountdown?.let { System.currentTimeMillis() - it }?.coerceAtLeast(0L) ?: 0L

    // Minutes left of the promised minutesToDone; below 0 the order is late
    fun getMinutesLeft(order: Order): Long = (order.minutesToDone ?: 0) - getElapsedTime(order) / 60_000
}
