package com.norneno.data.dto.history

import com.google.gson.annotations.SerializedName

// An order of the client's history; date and timestampCountdown (the start of its minutesToDone) in ms
data class Order(
    val id: String,
    val number: String,
    val date: Long,
    val status: String,
    val total: Double?,
    val address: String?,
    val items: List<Item>?,
    @SerializedName("minutes_to_done") val minutesToDone: Int?,
    @SerializedName("timestamp_countdown") val timestampCountdown: Long?
) {
    data class Item(val name: String, val count: Int)
}

enum class OrderStatus {
    STATUS_IN_COOKED, STATUS_NOT_PROCESSED, STATUS_CONFIRMED, STATUS_IN_READY_TO_TRANSIT, STATUS_IN_ASSEMBLY,
    STATUS_CANCELED, STATUS_IN_DONE, STATUS_IN_WAIT_REMADE, STATUS_IN_TRANSIT, STATUS_PART_REFUND,
    STATUS_WAIT_TO_KITCHEN, STATUS_IN_KITCHEN
}
