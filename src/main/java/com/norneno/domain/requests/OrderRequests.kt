package com.norneno.domain.requests

import com.google.gson.JsonObject
import com.norneno.data.ws.response.SendOrderResponse
import com.norneno.data.ws.response.SendWebOrderResponse

// Sends the checkout's order, paid on delivery or pickup
class SendOrderRequest(private val order: JsonObject) : Request<SendOrderResponse>("order/send", SendOrderResponse::class.java) {
    override fun params() = order
}

// Sends an order paid online: its transaction is paid on the payment page (url_back), or by its Google Pay token (encrypted_data)
class SendPaymentOrderRequest(private val order: JsonObject) : Request<SendWebOrderResponse>("order/payment", SendWebOrderResponse::class.java) {
    override fun params() = order
}
