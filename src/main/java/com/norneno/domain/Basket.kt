package com.norneno.domain

// The foods chosen for the order
class Basket {

    private val items = mutableListOf<Any>()

    fun isEmpty(): Boolean = items.isEmpty()

    fun clear() {
        items.clear()
    }
}
