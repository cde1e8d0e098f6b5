package com.norneno.domain

import android.content.Context
import com.norneno.data.ws.response.BranchDataResponse

// The foods chosen for the order
class Basket {

    private val items = mutableListOf<Any>()

    fun isEmpty(): Boolean = items.isEmpty()

    // The branch changed: true when the basket has foods to be checked again on its screen
    fun checkBranch(context: Context, data: BranchDataResponse): Boolean = !isEmpty()

    fun clear() {
        items.clear()
    }
}
