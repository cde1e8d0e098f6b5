/*
 * A stand-in for the shop's server: the clients' saved delivery addresses (see StubServer).
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

// The addresses of the request's client ("addresses" by session in shop.json)
private fun addresses(body: JsonObject, state: JsonObject): JsonArray {
    val all = state.getAsJsonObject("addresses")
    return all.getAsJsonArray(session(body)) ?: JsonArray().also { all.add(session(body), it) }
}

private fun JsonArray.indexOfId(id: Int?): Int = indexOfFirst { it.asJsonObject["id"].asInt == id }

val addressMethods: Map<String, Handler> = mapOf(
    "client/addresses" to { body, state -> dataAnswer(addresses(body, state)) },
    // A new address gets the next id, one with an id replaces that one; the settings' required address
    // fields must be filled (else error 37); the address is named after its values
    "client/address/save" to { body, state ->
        val list = addresses(body, state)
        val fields = body.getAsJsonObject("fields") ?: JsonObject()
        checkRequiredFields(state.getAsJsonObject("settings").getAsJsonArray("fields").map { it.asJsonObject }, fields) {
            it["group"].asString == "address" && it["required"].asBoolean
        }
        val id = body["id"]?.asInt ?: (state.getAsJsonObject("addresses").entrySet().flatMap { it.value.asJsonArray }.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1
        val address = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", fields.entrySet().map { it.value.asString }.filter { it.isNotBlank() }.joinToString(", "))
            add("type", body["type"])
            add("fields", fields)
        }
        val index = list.indexOfId(id)
        when {
            index >= 0 -> list[index] = address
            body.has("id") -> throw StubError(50, "Address not found")
            else -> list.add(address)
        }
        dataAnswer(address)
    },
    "client/address/delete" to { body, state ->
        val list = addresses(body, state)
        val index = list.indexOfId(body["id"]?.asInt).takeIf { it >= 0 } ?: throw StubError(50, "Address not found")
        dataAnswer(list.remove(index).asJsonObject["id"])
    }
)
