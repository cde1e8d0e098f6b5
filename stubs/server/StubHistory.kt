/*
 * A stand-in for the shop's server: the client's order history (see StubServer). The orders are the
 * state's "orders" (seeded from shop.json; the checkout adds the sent ones): {id, number, date (ms),
 * status, total, address, items: [{name, count}], minutes_to_done, timestamp_countdown (ms), session}.
 */
package stubs.server

val historyMethods: Map<String, Handler> = mapOf(
    // The session's orders, newest first: `count` of them after the order `last_id` (from the newest without one);
    // a guest (no session) has none
    "orders/history" to { body, state ->
        val session = runCatching { session(body) }.getOrNull()
        val orders = state.getAsJsonArray("orders").map { it.asJsonObject }
            .filter { it["session"].asString == session }
            .sortedByDescending { it["date"].asLong }
        val lastId = body["last_id"]?.takeUnless { it.isJsonNull }?.asString
        val from = if (lastId == null) 0 else orders.indexOfFirst { it["id"].asString == lastId }.let { if (it < 0) orders.size else it + 1 }
        dataAnswer(page(orders, from, body["count"].asInt))
    }
)
