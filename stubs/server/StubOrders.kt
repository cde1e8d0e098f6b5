/*
 * A stand-in for the shop's server: the checkout's orders, paid on receipt or online (see StubServer). An order
 * is priced from the branch's menu and kept in the state's "orders" as the order history reads them (id, number,
 * date, status, total, address, items [{name, count}], session); an online one gets a transaction in
 * "transactions" for the payment page, paid at once by a Google Pay token.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

private fun JsonArray?.objects() = this?.map { it.asJsonObject }.orEmpty()

// The request's order, kept: its foods priced from the branch's menu with their modifiers (error 13: a food not on
// it), its free items at no cost, the settings' required fields filled (error 37; a pickup needs no address).
// Returns it and its thank-you settings: a permanent client has earlier orders; an online order is prepaid
private fun placeOrder(body: JsonObject, state: JsonObject, prepaid: Boolean): Pair<JsonObject, JsonObject> {
    val menu = branchData(body, state).getAsJsonArray("items").objects()
    fun food(line: JsonObject) = menu.firstOrNull { it["id"] == line["id"] } ?: throw StubError(13, "Item not found", JsonObject().apply { add("name", line["id"]) })
    val items = JsonArray()
    var total = 0.0
    (body.getAsJsonArray("foods").objects().ifEmpty { throw StubError(7, "The cart is empty") } + body.getAsJsonArray("free_items").objects()).forEach { line ->
        val food = food(line)
        items.add(JsonObject().apply { add("name", food["name"]); add("count", line["count"]) })
        if (line.has("modifiers")) {
            val parameter = food.getAsJsonArray("parameters").objects().first { it["id"] == line["parameter_id"] }
            val modifiers = parameter.getAsJsonArray("modifiers").objects().flatMap { it.getAsJsonArray("modifiers").objects() }
            val extra = line.getAsJsonArray("modifiers").objects().sumOf { m -> (modifiers.first { it["id"] == m["id"] }["cost"]?.asDouble ?: 0.0) * m["count"].asInt }
            total += (parameter["cost"].asDouble + extra) * line["count"].asInt
        }
    }
    val pickup = body["pickup"]?.asBoolean == true
    val fields = body.getAsJsonObject("fields") ?: JsonObject()
    val settingsFields = state.getAsJsonObject("settings").getAsJsonArray("fields").objects()
    checkRequiredFields(settingsFields, fields) { it["required"]?.asBoolean == true && !(pickup && it["group"]?.asString == "address") }
    // An unknown city is an internal error (500) here, not the error 14
    val city = city(body, state) ?: throw NoSuchElementException("Collection contains no element matching the predicate.")
    val address = if (pickup) city.getAsJsonArray("pickup_addresses").objects().first { it["id"] == body["pickup_address_id"] }["address"].asString
    else settingsFields.filter { it["group"]?.asString == "address" }.mapNotNull { fields[it["name"].asString]?.asString?.takeIf(String::isNotBlank) }.joinToString(", ")
    val orders = state.getAsJsonArray("orders") ?: JsonArray().also { state.add("orders", it) }
    val session = body["session"]?.asString.orEmpty()
    val messages = state.getAsJsonObject("message_settings").deepCopy().apply {
        addProperty("permanent_client", session.isNotEmpty() && orders.objects().any { it["session"]?.asString == session })
        addProperty("prepayment_order", prepaid)
    }
    val order = JsonObject().apply {
        addProperty("id", "o${orders.size() + 1}")
        addProperty("number", (orders.size() + 1).toString())
        addProperty("date", System.currentTimeMillis())
        addProperty("status", "not_processed")
        addProperty("total", total)
        addProperty("address", address)
        add("items", items)
        addProperty("session", session)
    }
    orders.add(order)
    return order to messages
}

val orderMethods: Map<String, Handler> = mapOf(
    "order/send" to { body, state ->
        val (order, messages) = placeOrder(body, state, false)
        dataAnswer(JsonObject().apply { add("order_id", order["id"]); add("message_settings", messages) })
    },
    // The order's transaction of its total, returning to the order's url_back; a Google Pay token (encrypted_data) pays it
    "order/payment" to { body, state ->
        val (order, messages) = placeOrder(body, state, true)
        val transactions = state.getAsJsonArray("transactions")
        val transaction = JsonObject().apply {
            addProperty("id", "T${transactions.size() + 1}")
            add("sum", order["total"])
            addProperty("status", if (body.has("encrypted_data")) "paid" else "new")
            add("url_back", body["url_back"])
            add("message_settings", messages)
        }
        transactions.add(transaction)
        dataAnswer(JsonObject().apply { add("transaction_id", transaction["id"]); add("status", transaction["status"]) })
    }
)
