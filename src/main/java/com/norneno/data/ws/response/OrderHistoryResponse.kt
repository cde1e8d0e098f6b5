package com.norneno.data.ws.response

import com.norneno.data.dto.history.Order

// A page of the client's orders, newest first
class OrderHistoryResponse : BaseResponse<List<Order>>() {
    val orders: List<Order>? get() = data
}
