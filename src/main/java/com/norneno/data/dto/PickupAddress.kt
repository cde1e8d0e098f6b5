package com.norneno.data.dto

// A place of the city where an order can be picked up; its map position when known
class PickupAddress(
    val id: Int = 0,
    val name: String? = null,
    val address: String? = null,
    val latitude: Float? = null,
    val longitude: Float? = null
)
