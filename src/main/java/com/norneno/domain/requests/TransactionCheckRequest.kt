package com.norneno.domain.requests

import com.google.gson.JsonObject
import com.norneno.data.ws.response.SendWebOrderResponse

// Checks that a web order's transaction is paid (checkout, after the payment page); an unpaid one is refused
class TransactionCheckRequest(private val transactionId: String) : Request<SendWebOrderResponse>("transaction/check", SendWebOrderResponse::class.java) {
    /**
     * The id alone is sent; the transaction is the one whose payment page was opened.
     */
    override fun params() = JsonObject().apply { addProperty("transaction_id", transactionId) }
}
