/*
 * A stand-in for the shop's server: its vacancies and the applications sent for them (see StubServer).
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Base64

// The vacancy of the request's vacancy_id, or the error 12
private fun vacancy(body: JsonObject, state: JsonObject): JsonObject =
    state.getAsJsonArray("vacancies").map { it.asJsonObject }.firstOrNull { it["id"].asString == body["vacancy_id"]?.asString }
        ?: throw StubError(12, "Vacancy not found")

private fun text(body: JsonObject, name: String): String = body[name]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

val vacancyMethods: Map<String, Handler> = mapOf(
    // The vacancies of the request's city, as the list shows them
    "vacancies" to { body, state ->
        val list = JsonArray()
        state.getAsJsonArray("vacancies").map { it.asJsonObject }.filter { it["city_id"].asInt == body["city_id"]?.asInt }.forEach { v ->
            list.add(JsonObject().apply { listOf("id", "name", "description", "salary", "image_preview").forEach { add(it, v[it]) } })
        }
        dataAnswer(list)
    },
    "vacancy" to { body, state -> dataAnswer(vacancy(body, state)) },
    // Keeps the application ("candidates"); a missing name, phone or photo is the error 37 (the client's fields)
    "new_candidate" to { body, state ->
        val vacancy = vacancy(body, state)
        val photo = Base64.getDecoder().decode(text(body, "image"))
        if (text(body, "name").isBlank() || text(body, "phone").isBlank() || photo.isEmpty()) throw StubError(37, "Name, phone and photo are required")
        val candidates = state.getAsJsonArray("candidates") ?: JsonArray().also { state.add("candidates", it) }
        candidates.add(JsonObject().apply {
            add("vacancy_id", vacancy["id"])
            listOf("name", "phone", "birthday", "gender", "education", "email", "message").forEach { addProperty(it, text(body, it)) }
            add("messengers", JsonArray().apply { listOf("telegram", "whatsapp", "viber", "fb").filter { body[it]?.asBoolean == true }.forEach { add(it) } })
            addProperty("photo_bytes", photo.size)
        })
        dataAnswer(JsonObject().apply { addProperty("id", candidates.size()) })
    }
)
