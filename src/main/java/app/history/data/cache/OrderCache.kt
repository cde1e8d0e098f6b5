package app.history.data.cache

import com.norneno.data.dto.history.Order

// The orders of the history loaded so far, by id, for their details screen
object OrderCache {

    private val orders = mutableMapOf<String, Order>()

    fun cache(orders: List<Order>?) {
        orders?.forEach { this.orders[it.id] = it }
    }

    fun get(id: String?): Order? = orders[id]

    fun clear() = orders.clear()
}
