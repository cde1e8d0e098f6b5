/*
 * A stand-in for the shop's server: login (a captcha per attempt, a code per phone, sign-up, the
 * session), the client's data, birthday, logout and bonus history (see StubServer). State:
 * "clients" by phone, "sessions" (session -> phone), "captchas" (id -> answer), "codes" by phone.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Random
import java.util.UUID

private val random = Random()

// How many codes a phone is sent before it has to wait
private const val CODE_LIMIT = 3

private fun JsonObject.obj(name: String): JsonObject = getAsJsonObject(name) ?: JsonObject().also { add(name, it) }

private fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotEmpty() }

private fun stubError(code: Int, message: String, extra: JsonObject.() -> Unit = {}) = StubError(code, message, JsonObject().apply(extra))

// The phone of the request's session, or the error 19 (session not found)
private fun phoneOf(body: JsonObject, state: JsonObject): String =
    state.obj("sessions").str(session(body)) ?: throw stubError(19, "Session not found")

// The client as the app reads it (User): the bonuses are the history's sum
private fun clientAnswer(phone: String, state: JsonObject): JsonObject {
    val client = state.obj("clients").getAsJsonObject(phone)
    return JsonObject().apply {
        addProperty("name", client.str("name"))
        addProperty("phone", phone)
        add("birthday", client["birthday"])
        addProperty("bonuses", client.getAsJsonArray("bonuses")?.sumOf { it.asJsonObject["amount"].asInt } ?: 0)
    }
}

/*
 * Without a code: the captcha is checked (a wrong one is spent), then the phone (the country's rule), the
 * referral code (only another client's, only at sign-up), the sign-up name of a new phone; a code is sent,
 * by SMS to a client, by a call to a new phone. With a code: the right one creates the client and a session.
 */
private fun login(body: JsonObject, state: JsonObject): JsonElement {
    body.str("session")?.let { if (!state.obj("sessions").has(it)) throw stubError(34, "Session is not valid") }
    val captchas = state.obj("captchas")
    val captchaId = body.str("captcha_id") ?: ""
    val captcha = captchas.str(captchaId) ?: throw stubError(17, "Captcha not initialised")
    val phone = body.str("phone") ?: ""
    val clients = state.obj("clients")
    val codes = state.obj("codes")
    val code = body.str("code")
    if (code == null) {
        if (body.str("captcha") != captcha) {
            captchas.remove(captchaId)
            throw stubError(36, "Wrong captcha")
        }
        val rule = state.getAsJsonArray("countries").map { it.asJsonObject }.firstOrNull { it.str("zone") == body.str("zone") }
            ?.getAsJsonObject("phone_rule")?.str("regular_expression")
        if (rule != null && !Regex(rule).matches(phone)) throw stubError(32, "Incorrect phone")
        body.str("referral_code")?.let { referral ->
            if (clients.entrySet().none { it.value.asJsonObject.str("referral_code") == referral }) throw stubError(39, "Referral code not found")
            if (clients.has(phone)) throw stubError(40, "Referral code is for sign-up only")
        }
        if (!clients.has(phone) && body.str("name") == null) throw requiredFieldError("Fields required", "name", "What is your name?")
        val sent = codes.getAsJsonObject(phone)?.get("count")?.asInt ?: 0
        if (sent >= CODE_LIMIT) throw stubError(18, "Too many codes") { addProperty("seconds", "600") }
        codes.add(phone, JsonObject().apply {
            addProperty("code", "%04d".format(random.nextInt(10000)))
            addProperty("count", sent + 1)
            addProperty("name", body.str("name"))
        })
        return dataAnswer(JsonObject().apply {
            addProperty(if (clients.has(phone)) "sms_send" else "call_waiting", true)
        })
    }
    val issued = codes.getAsJsonObject(phone)
    if (issued?.str("code") != code) throw stubError(20, "Wrong code")
    codes.remove(phone)
    captchas.remove(captchaId)
    if (!clients.has(phone)) clients.add(phone, JsonObject().apply {
        addProperty("name", body.str("name") ?: issued.str("name"))
        add("bonuses", JsonArray())
    })
    val session = UUID.randomUUID().toString()
    state.obj("sessions").addProperty(session, phone)
    return dataAnswer(JsonObject().apply {
        addProperty("success", true)
        addProperty("session", session)
        add("client", clientAnswer(phone, state))
    })
}

val clientMethods: Map<String, Handler> = mapOf(
    // A new captcha, a sum to work out, kept by its id
    "captcha" to { _, state ->
        val (a, b) = random.nextInt(9) + 1 to random.nextInt(9) + 1
        val id = UUID.randomUUID().toString()
        state.obj("captchas").addProperty(id, (a + b).toString())
        dataAnswer(JsonObject().apply {
            addProperty("id", id)
            addProperty("question", "$a + $b = ?")
        })
    },
    "login" to ::login,
    "client" to { body, state -> dataAnswer(clientAnswer(phoneOf(body, state), state)) },
    // The name, and the birthday (dd.MM.yyyy, past), which is set once: another one is the error 38
    "client/birthday" to { body, state ->
        val phone = phoneOf(body, state)
        val client = state.obj("clients").getAsJsonObject(phone)
        val birthday = body.str("birthday")
        val date = runCatching { LocalDate.parse(birthday, DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT)) }.getOrNull()
        if (date == null || date.isAfter(LocalDate.now()) || client.str("birthday").let { it != null && it != birthday }) {
            throw stubError(38, "Birthday can't be changed")
        }
        body.str("name")?.let { client.addProperty("name", it) }
        client.addProperty("birthday", birthday)
        dataAnswer(clientAnswer(phone, state))
    },
    "logout" to { body, state ->
        state.obj("sessions").remove(session(body))
        dataAnswer(null)
    },
    // `limit` entries of the history after the one with last_id
    "client/bonuses" to { body, state ->
        val all = state.obj("clients").getAsJsonObject(phoneOf(body, state)).getAsJsonArray("bonuses").toList()
        val from = body.str("last_id")?.let { id -> all.indexOfFirst { it.asJsonObject.str("id") == id } + 1 } ?: 0
        dataAnswer(page(all, from, body["limit"]?.asInt ?: 20))
    }
)
