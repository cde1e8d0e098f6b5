package com.norneno.domain.params

import com.google.gson.JsonObject
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.requests.Request

// The client's orders, newest first: `count` of them after the order lastId (from the newest without one)
class OrderHistoryRequest(private val lastId: String?, private val count: Int) :
    Request<OrderHistoryResponse>("orders/history", OrderHistoryResponse::class.java) {

    override fun params() = JsonObject().apply {
        // A null lastId is sent as a JSON null, and the newest orders come back.
        addProperty("last_id", lastId)
        addProperty("count", count)
    }
}
