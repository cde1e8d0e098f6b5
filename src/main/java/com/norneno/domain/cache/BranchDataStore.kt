package com.norneno.domain.cache

import com.norneno.data.ws.response.BranchDataResponse

// The branch's data the app holds
object BranchDataStore {

    // The cached branch data, shown before the server answers
    fun getCached() = BranchDataCache.getData()
    // An order was sent: the foods' basket counts go
    fun clear() = BranchDataCache.getData()?.items?.forEach { food -> food.parameters?.forEach { it.count = 0 } }

    // The last branch data the server sent (BranchDataRequest)
    object BranchDataCache {
        @Volatile
        private var data: BranchDataResponse? = null

        fun getData() = data

        fun setData(data: BranchDataResponse?) {
            this.data = data
        }

        fun clear() = setData(null)
    }
}
