/*
 * A stand-in for the shop's server: the branch's data (menu, labels, offers, work time) and its promo codes (see StubServer).
 */
package stubs.server

import com.google.gson.JsonNull
import com.google.gson.JsonObject

// shop.json's "menu" less the foods on the request's branch's stop list ("stop_lists" by branch_id), with the regional settings
fun branchData(body: JsonObject, state: JsonObject): JsonObject {
    val stopped = state.getAsJsonObject("stop_lists")?.getAsJsonArray(body["branch_id"]?.asString ?: "")?.map { it.asInt }.orEmpty()
    return state.getAsJsonObject("menu").deepCopy().apply {
        getAsJsonArray("items").removeAll { it.asJsonObject["id"].asInt in stopped }
        add("regional_settings", state["settings"])
    }
}

val menuMethods: Map<String, Handler> = mapOf(
    "branch_data" to ::branchData,
    // The branch's special offer of the promo code (any case), or none
    "promo_code" to { body, state ->
        val code = body["promo_code"]?.asString
        dataAnswer(branchData(body, state).getAsJsonArray("special_offers").firstOrNull {
            it.asJsonObject["promo_code"]?.asString.equals(code, ignoreCase = true)
        } ?: JsonNull.INSTANCE)
    }
)
