/*
 * A stand-in for the shop's server: the payment page of web orders' transactions, and the transaction
 * check (see StubServer).
 */
package stubs.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange

// The transaction of the id ("transactions" in shop.json: its sum, status and the order's return addresses)
private fun transaction(state: JsonObject, id: String?): JsonObject? =
    state.getAsJsonArray("transactions").map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

// The payment page, GET payments/?transaction_id=...: the sum, and the links Pay and Cancel to
// payments/pay?transaction_id=...&result=success|fail, which mark the transaction paid or failed and send
// the browser on to the order's return address for that result
fun paymentPage(exchange: HttpExchange, state: JsonObject) {
    val query = exchange.requestURI.query.orEmpty().split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
    val id = query["transaction_id"]
    val transaction = transaction(state, id)
    val (code, html) = when {
        transaction == null -> 404 to "<p>Transaction not found</p>"
        exchange.requestURI.path.endsWith("/pay") -> {
            val paid = query["result"] == "success"
            transaction.addProperty("status", if (paid) "paid" else "failed")
            val back = transaction.getAsJsonObject("url_back")[if (paid) "success" else "fail"].asString
            exchange.responseHeaders.add("Location", "$back?transaction_id=$id")
            302 to ""
        }
        else -> 200 to "<h1>Payment</h1><p>Order payment $id: ${transaction["sum"]}</p>" +
            "<a href=\"pay?transaction_id=$id&result=success\">Pay</a> <a href=\"pay?transaction_id=$id&result=fail\">Cancel</a>"
    }
    exchange.reply(code, "text/html; charset=utf-8", "<html><body>$html</body></html>")
}

val paymentMethods: Map<String, Handler> = mapOf(
    // A paid transaction is confirmed; an unpaid or failed one is refused
    "transaction/check" to { body, state ->
        val transaction = transaction(state, body["transaction_id"]?.asString) ?: throw StubError(50, "Transaction not found")
        if (transaction["status"].asString != "paid") throw StubError(51, "Transaction not paid")
        dataAnswer(JsonObject().apply {
            add("transaction_id", transaction["id"])
            add("status", transaction["status"])
            add("message_settings", transaction["message_settings"])
        })
    }
)
