/*
 * A stand-in for the shop's server: its translations and regional settings methods (see StubServer).
 */
package stubs.server

import com.google.gson.JsonObject

val settingsMethods: Map<String, Handler> = mapOf(
    // The texts in the request's language ("translations" by language in shop.json), else the shop's language
    "translations" to { body, state ->
        val all = state.getAsJsonObject("translations")
        dataAnswer(all[body["language"]?.asString ?: ""] ?: all[state["language"].asString] ?: JsonObject())
    },
    // The regional settings (shop.json's "settings")
    "settings" to { _, state -> dataAnswer(state["settings"]) }
)
