/*
 * Maps the server's order status strings to an enum value, a colour, a label, and timer and
 * urgency flags for showing order history. Each method switches on the raw status string. Unknown
 * strings fall back to the not-processed enum and label, but to the green colour. isTimerActive
 * and isLongWaiting exclude the same three statuses, and isLongWaiting also depends on a global
 * App switch and on the elapsed time.
 */
package com.norneno.domain.helpers

import android.content.Context
import com.norneno.domain.App
import com.norneno.domain.helpers.StringResources
import app.dialogs.getColorCompat
import app.orders.OrderTimeCalculator
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * Helper для работы со статусами заказов.
 * Инкапсулирует всю логику: color mapping, label text, timer state, urgency.
 */
object OrderStatusHelper {

    fun toOrderStatus(order: Order): OrderStatus {
        // Any status not listed, including new server values, becomes STATUS_NOT_PROCESSED.
        return when (order.status) {
            "cooked" -> OrderStatus.STATUS_IN_COOKED
            "not_processed" -> OrderStatus.STATUS_NOT_PROCESSED
            "confirmed" -> OrderStatus.STATUS_CONFIRMED
            "ready_to_transit" -> OrderStatus.STATUS_IN_READY_TO_TRANSIT
            "assembly" -> OrderStatus.STATUS_IN_ASSEMBLY
            "canceled" -> OrderStatus.STATUS_CANCELED
            "done" -> OrderStatus.STATUS_IN_DONE
            "wait_remade" -> OrderStatus.STATUS_IN_WAIT_REMADE
            "in_transit" -> OrderStatus.STATUS_IN_TRANSIT
            "part_refund" -> OrderStatus.STATUS_PART_REFUND
            "wait_to_kitchen" -> OrderStatus.STATUS_WAIT_TO_KITCHEN
            "in_kitchen" -> OrderStatus.STATUS_IN_KITCHEN

            else -> OrderStatus.STATUS_NOT_PROCESSED
        }
    }

    /** Returns the color for the order status. */
    fun statusColor(context: Context, status: String?): Int {
        // A null or empty status gets the same grey as not_processed.
        if (status.isNullOrEmpty()) return context.getColorCompat(R.color.grey_silver)
        // Only two statuses have their own colour. Every other string, known or not, is shown in
        // green.
        val colorRes = when (status) {
            "not_processed" -> R.color.grey_silver
            "canceled" -> R.color.pinkish_red
            else -> R.color.pea_green
        }
        return context.getColorCompat(colorRes)
    }

    /** Returns the status label text. */
    fun statusTitle(status: String?): String {
        // A null or empty status yields an empty label. An unknown non-empty status gets the
        // not-processed text instead.
        if (status.isNullOrEmpty()) return ""
        return StringResources.getString(when (status) {
            "cooked" -> R.string.order_status_cooked
            "not_processed" -> R.string.order_status_not_processed
            "confirmed" -> R.string.order_status_confirmed
            "ready_to_transit" -> R.string.order_status_ready_to_transit
            "assembly" -> R.string.order_status_assembly
            "canceled" -> R.string.order_status_canceled
            "done" -> R.string.order_status_done
            "wait_remade" -> R.string.order_status_wait_remade
            "in_transit" -> R.string.order_status_in_transit
            "part_refund" -> R.string.order_status_part_refund
            "wait_to_kitchen" -> R.string.order_status_wait_to_kitchen
            "in_kitchen" -> R.string.order_status_in_kitchen
            else -> R.string.order_status_not_processed
        })
    }

    /** True if countdown timer should be visible. */
    fun isTimerActive(order: Order): Boolean {
        // The timer needs both the remaining minutes and a countdown start, otherwise it stays
        // hidden.
        if (order.minutesToDone == null || order.timestampCountdown == null) return false
        return order.status !in setOf("not_processed", "canceled", "done")
    }

    /** True if order is waiting longer than the acceptable threshold. */
    fun isLongWaiting(order: Order): Boolean {
        if (!App.isLongWaitingEnabled()) return false
        if (order.status.isEmpty()) return false
        // Orders that are not processed, canceled or done never count as long waiting.
        if (order.status in setOf("not_processed", "canceled", "done")) return false
        val elapsed = OrderTimeCalculator.getElapsedTime(order)
        // True once the value from OrderTimeCalculator reaches 1000, in whatever unit that
        // calculator returns.
        return elapsed >= 1000L
    }


}
