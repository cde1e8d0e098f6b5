/*
 * A stand-in for the shop's server: the reviews and the orders awaiting one (see StubServer).
 */
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.Base64

// Whose reviews: the session's, else the device's
private fun author(body: JsonObject): String =
    (body["session"] ?: body["device_uuid"])?.asString ?: ""

val feedbackMethods: Map<String, Handler> = mapOf(
    // `count` reviews after last_id, newest first: the published ones, or all the author's (MINE)
    "feedback/list" to { body, state ->
        val mine = body["user_type"]?.asString == "MINE"
        val reviews = state.getAsJsonArray("reviews").map { it.asJsonObject }.reversed()
            .filter { if (mine) it["author"]?.asString == author(body) else it["published"].asBoolean }
        val lastId = body["last_id"]?.takeUnless { it.isJsonNull }?.asString
        val from = reviews.indexOfFirst { it["id"].asString == lastId } + 1
        dataAnswer(page(reviews, from, body["count"].asInt))
    },
    "feedback/orders" to { _, state -> dataAnswer(state["feedback_orders"]) },
    // A review of an order that awaits one is kept for moderation (unpublished) and the order no longer
    // awaits; else the answer is false
    "feedback/send" to { body, state ->
        val orders = state.getAsJsonArray("feedback_orders")
        val order = orders.map { it.asJsonObject }.firstOrNull { it["id"].asString == body["order_id"]?.asString }
        if (order != null) {
            orders.remove(order)
            val reviews = state.getAsJsonArray("reviews")
            reviews.add(JsonObject().apply {
                addProperty("id", "r${reviews.size() + 1}")
                add("name", order["name"])
                listOf("comment", "type", "order_id").forEach { add(it, body[it]) }
                addProperty("author", author(body))
                addProperty("published", false)
                body["image"]?.let { addProperty("image_size", Base64.getDecoder().decode(it.asString).size) }
            })
        }
        dataAnswer(JsonPrimitive(order != null))
    }
)
