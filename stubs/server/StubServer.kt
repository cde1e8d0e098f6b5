/*
 * A stand-in for the shop's server (which can't be had here): a small HTTP server on the JDK's
 * com.sun.net.httpserver, on 127.0.0.1 and a free port, its state seeded from shop.json beside this
 * file and kept in memory. Every method answers from the request's JSON body and that state.
 * Tests: `val url = StubServer().start()`, then SettingsProvider.isTestServer = true and
 * SettingsProvider.testServerUrl = url. By hand: mvn exec:java -Dexec.mainClass=stubs.server.StubServer
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

// One method of the server: the request's body and the server's state -> the whole answer
typealias Handler = (body: JsonObject, state: JsonObject) -> JsonElement

// Thrown by a handler to answer an error: {"error": {"code": code, "message": message}} + extra's fields
class StubError(val code: Int, message: String, val extra: JsonObject = JsonObject()) : Exception(message)

fun errorAnswer(code: Int, message: String, extra: JsonObject = JsonObject()): JsonObject = extra.deepCopy().apply {
    add("error", JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    })
}

fun dataAnswer(data: JsonElement?): JsonObject = JsonObject().apply { add("data", data) }

// The request's session, for the methods that need one; none answers the error 19 (session not found)
fun session(body: JsonObject): String =
    body["session"]?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }
        ?: throw StubError(19, "Session not found")

// The error 37 of a required field left empty: {"field_error": {"field": field}} (+ "message": fieldMessage)
fun requiredFieldError(message: String, field: String, fieldMessage: String? = null) = StubError(37, message, JsonObject().apply {
    add("field_error", JsonObject().apply {
        addProperty("field", field)
        fieldMessage?.let { addProperty("message", it) }
    })
})

// The first of the settings' fields that `required` picks left blank in the request's fields is the error 37
fun checkRequiredFields(settingsFields: List<JsonObject>, fields: JsonObject, required: (JsonObject) -> Boolean) {
    settingsFields.firstOrNull { required(it) && fields[it["name"].asString]?.asString.isNullOrBlank() }
        ?.let { throw requiredFieldError("Required field", it["name"].asString) }
}

// A page of a list: `count` items from the index `from`
fun page(items: List<JsonElement>, from: Int, count: Int): JsonArray = JsonArray().apply { items.drop(from).take(count).forEach(::add) }

// Sends the text as the answer, with its status code and content type
fun HttpExchange.reply(code: Int, type: String, text: String) {
    val bytes = text.toByteArray()
    responseHeaders.add("Content-Type", type)
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
}

class StubServer(dataFile: File = File("stubs/server/shop.json")) {

    // The shop's data, changed by the handlers
    val state: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject

    // The registry of methods by path: each area's handlers live in a file of their own (StubSettings.kt, ...)
    private val methods: Map<String, Handler> = settingsMethods + locationMethods + addressMethods + paymentMethods + menuMethods + historyMethods + clientMethods + aboutMethods + feedbackMethods + vacancyMethods + notificationMethods + orderMethods

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    // Starts serving; returns the base URL the app's requests go to
    fun start(): String {
        server.createContext("/") { exchange ->
            val method = exchange.requestURI.path.trim('/')
            val answer = try {
                val text = exchange.requestBody.bufferedReader().readText()
                val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
                methods[method]?.invoke(body, state) ?: errorAnswer(2, "Unknown method $method")
            } catch (e: StubError) {
                errorAnswer(e.code, e.message ?: "", e.extra)
            } catch (e: Exception) {
                errorAnswer(500, e.toString())
            }
            exchange.reply(200, "application/json; charset=utf-8", answer.toString())
        }
        // Pages for a browser (the app's web views), beside the JSON methods
        server.createContext("/payments/") { paymentPage(it, state) }
        server.start()
        return "http://127.0.0.1:${server.address.port}/"
    }

    fun stop() = server.stop(0)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) = println(StubServer().start())
    }
}
