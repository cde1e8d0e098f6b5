package com.norneno.domain.cache

import com.norneno.data.ws.response.BranchDataResponse

// The branch's data the app holds
object BranchDataStore {

    // The cached branch data, shown before the server answers
    fun getCached() = BranchDataCache.getData()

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
