/*
 * A stand-in for the shop's server: the client's notifications (see StubServer).
 */
package stubs.server

val notificationMethods: Map<String, Handler> = mapOf(
    // A page of shop.json's "notifications" (newest first): `count` of them after the one with `last_id`
    "notifications" to { body, state ->
        val all = state.getAsJsonArray("notifications").toList()
        val lastId = body["last_id"]?.takeUnless { it.isJsonNull }?.asInt
        val from = all.indexOfFirst { it.asJsonObject["id"].asInt == lastId } + 1
        dataAnswer(page(all, from, body["count"]?.asInt ?: 20))
    }
)
