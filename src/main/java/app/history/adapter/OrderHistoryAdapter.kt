/*
 * Shows order history rows in two layouts and remembers which orders the user has expanded. The
 * layout is chosen per row by OrderStatusHelper.isLongWaiting, and each holder class casts its
 * inflated root to the matching item view. Each holder registers one expand listener when it is
 * created; that listener writes the currently bound order's id into the shared expandedIds set.
 * Each later bind reads that set back, so a recycled view shows the right state for its new order.
 */
package app.history.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.history.Order
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import com.norneno.presentation.feature.history.view.HistoryTimeOrderItemView
import ru.NorneNo.KemerovoHoshiboshi.R

class OrderHistoryAdapter : LoadMoreAdapter<Order, RecyclerView.ViewHolder>() {

    interface ExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }

    /**
     * Read only inside the row click lambdas, so it must be assigned before any row is clicked, or
     * the lateinit access throws.
     */
    lateinit var listener: (Order) -> Unit
    var mapClickListener: ((String) -> Unit)? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Keyed by order id rather than position, so it stays correct when rows are appended or views
     * are recycled. Only a collapse event removes an id.
     */
    private val expandedIds = mutableSetOf<String>()

    /**
     * Given to the time row view together with its position, so that view can ask for its own row
     * to be rebound.
     */
    private fun updateItem(position: Int) {
        notifyItemChanged(position)
    }

    // View type 1 uses the time order layout, 0 the regular order layout
    override fun getViewType(position: Int): Int {
        return when {
            OrderStatusHelper.isLongWaiting(getItem(position)) -> 1
            else -> 0
        }
    }

    /**
     * Each holder class matches one view type from createItemViewHolder, so every bound holder
     * falls into one of these branches.
     */
    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OrderViewHolder -> holder.bind(getItem(position))
            is TimeViewHolder -> holder.bind(getItem(position))
        }
    }

    inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val orderView: HistoryOrderItemView = itemView as HistoryOrderItemView
        private var order: Order? = null

        init {
            orderView.setExpandListener(object : ExpandListener {
                override fun onExpandChanged(expanded: Boolean) {
                    // Before the first bind, order is null and expand events are ignored. After a
                    // rebind, events apply to the new order.
                    order?.let {
                        if (expanded) {
                            expandedIds.add(it.id)
                        } else {
                            expandedIds.remove(it.id)
                        }
                    }
                }
            })
        }

        fun bind(order: Order) {
            this.order = order
            orderView.bind(order) { listener.invoke(order) }
            // Restores the stored state for this order, overwriting whatever the recycled view
            // last showed.
            orderView.setExpanded(expandedIds.contains(order.id), false)
            orderView.setMapClickListener(mapClickListener)
        }

    }

    inner class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val timeOrderView: HistoryTimeOrderItemView = itemView as HistoryTimeOrderItemView
        private var order: Order? = null

        init {
            timeOrderView.setExpandListener(object : ExpandListener {
                override fun onExpandChanged(expanded: Boolean) {
                    order?.let {
                        if (expanded) {
                            expandedIds.add(it.id)
                        } else {
                            expandedIds.remove(it.id)
                        }
                    }
                }
            })
        }

        fun bind(order: Order) {
            this.order = order
            // adapterPosition is read at bind time, so the view keeps this value until the holder
            // is bound again.
            timeOrderView.bind(order, { listener.invoke(order) }, ::updateItem, adapterPosition)
            timeOrderView.setExpanded(expandedIds.contains(order.id), false)
            timeOrderView.setMapClickListener(mapClickListener)
        }

    }

    /**
     * Type 1 gets the time layout and any other type gets the regular one. The holder casts fail
     * if a layout's root is not the expected item view.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            1 -> TimeViewHolder(inflater.inflate(R.layout.list_item_history_order_time, parent, false))
            else -> OrderViewHolder(inflater.inflate(R.layout.list_item_history_order, parent, false))
        }
    }

}
