/*
 * A stand-in for the shop's server: its locations, and the client's saved location (see StubServer).
 */
package stubs.server

import com.google.gson.JsonObject

// The city of the request's city_id, or null
fun city(body: JsonObject, state: JsonObject): JsonObject? =
    state.getAsJsonArray("countries").flatMap { it.asJsonObject.getAsJsonArray("cities") }
        .map { it.asJsonObject }.firstOrNull { it["id"].asInt == body["city_id"]?.asInt }

// The district of the request's city_id and district_id, or the error 14 (location not found)
fun district(body: JsonObject, state: JsonObject): JsonObject =
    city(body, state)?.getAsJsonArray("districts")?.map { it.asJsonObject }?.firstOrNull { it["id"].asInt == body["district_id"]?.asInt }
        ?: throw StubError(14, "Location not found")

val locationMethods: Map<String, Handler> = mapOf(
    "locations" to { _, state -> dataAnswer(state["countries"]) },
    // Keeps the device's chosen district ("saved_locations" by device), once it is found
    "location/save" to { body, state ->
        val district = district(body, state)
        val saved = state.getAsJsonObject("saved_locations") ?: JsonObject().also { state.add("saved_locations", it) }
        saved.add(body["device_uuid"]?.asString ?: "", district["id"])
        dataAnswer(district["id"])
    }
)
