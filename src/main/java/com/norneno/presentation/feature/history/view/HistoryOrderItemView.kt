/*
 * Renders one order of the history from views of the history layouts, reached through Kotlin
 * synthetic properties. bind fills every field and wires the clicks. setExpanded alone decides
 * what the collapsed row hides, so an adapter can restore a row without animation. A tap on the
 * expand control animates and reports the change through ExpandListener. The subclass adds a
 * countdown that asks the adapter to rebind its position once a minute.
 */
package com.norneno.presentation.feature.history.view

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.widget.LinearLayout
import app.dialogs.setVisible
import app.history.adapter.OrderHistoryAdapter
import app.location.LocationStore
import app.orders.OrderTimeCalculator
import com.norneno.data.dto.history.Order
import com.norneno.domain.device.DateFormatProvider
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.domain.helpers.StringResources
import kotlinx.android.synthetic.main.history_order_content.view.*
import kotlinx.android.synthetic.main.list_item_history_order_time.view.*
import ru.NorneNo.KemerovoHoshiboshi.R
import java.text.DecimalFormat
import kotlin.math.absoluteValue

// An order of the history: number, status in its colour and date; expanded, its contents, total and address
open class HistoryOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var expandListener: OrderHistoryAdapter.ExpandListener? = null
    private var mapClickListener: ((String) -> Unit)? = null
    private var expanded = false

    fun setExpandListener(listener: OrderHistoryAdapter.ExpandListener) {
        expandListener = listener
    }

    fun setMapClickListener(listener: ((String) -> Unit)?) {
        mapClickListener = listener
    }

    fun bind(order: Order, click: () -> Unit) {
        setOnClickListener { click() }
        historyOrderNumber.text = String.format(StringResources.getString(R.string.history_order_number), order.number)
        historyOrderStatus.text = OrderStatusHelper.statusTitle(order.status)
        historyOrderStatus.setTextColor(OrderStatusHelper.statusColor(context, order.status))
        historyOrderDate.text = DateFormatProvider.dateFormat.get()!!.format(order.date)
        // Each item becomes a "count × name" line, and a non-null total is appended last.
        // DecimalFormat("0.##") drops trailing zeros, so 250.0 prints as 250 and 99.5 as 99.5
        // before the cost format wraps it.
        val lines = order.items.orEmpty().map { "${it.count} × ${it.name}" } +
            listOfNotNull(order.total?.let { String.format(LocationStore.getCostFormat(), DecimalFormat("0.##").format(it)) })
        historyOrderContents.text = lines.joinToString("\n")
        historyOrderAddress.text = order.address
        // A tap on a row with no address does nothing; otherwise the address text goes to the map
        // listener.
        historyOrderAddress.setOnClickListener { order.address?.let { mapClickListener?.invoke(it) } }
        historyOrderExpand.setOnClickListener {
            // The state is flipped before the listener is told, so it receives the new value.
            setExpanded(!expanded, true)
            expandListener?.onExpandChanged(expanded)
        }
    }

    fun setExpanded(expanded: Boolean, animate: Boolean) {
        // The transition starts before the visibility changes so it can animate them.
        if (animate) TransitionManager.beginDelayedTransition(this)
        this.expanded = expanded
        historyOrderContents.setVisible(expanded)
        // The address shows only when expanded and non-empty, so bind must set its text before
        // setExpanded for this check to see it.
        historyOrderAddress.setVisible(expanded && !historyOrderAddress.text.isNullOrEmpty())
        historyOrderExpand.text = StringResources.getString(if (expanded) R.string.history_collapse else R.string.history_expand)
    }
}

// An order whose countdown runs: the minutes left, or late, redrawn each minute through the adapter
class HistoryTimeOrderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HistoryOrderItemView(context, attrs) {

    private var update: (() -> Unit)? = null
    /**
     * One Runnable for the view's life lets removeCallbacks find and cancel the pending post.
     */
    private val tick = Runnable { update?.invoke() }

    fun bind(order: Order, click: () -> Unit, update: (Int) -> Unit, position: Int) {
        bind(order, click)
        // The position captured here is what is passed back; a recycled view rebinds and replaces
        // it.
        this.update = { update(position) }
        val left = OrderTimeCalculator.getMinutesLeft(order)
        // Zero or more minutes left reads as ready-in, a negative count as late, printed without
        // its sign, so -5 shows 5.
        val text = StringResources.getString(if (left >= 0) R.string.history_ready_in else R.string.history_late)
        historyOrderTime.text = String.format(text, left.absoluteValue)
        // Any earlier pending tick is cancelled so a rebind doesn't leave two timers.
        removeCallbacks(tick)
        postDelayed(tick, 60_000)
    }

    override fun onDetachedFromWindow() {
        // Cancelling on detach keeps a removed or recycled row from calling update after leaving
        // the screen.
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
