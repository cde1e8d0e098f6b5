package com.norneno.domain.storage.branch

import com.norneno.data.ws.response.BranchDataResponse

// The branch's data last loaded for the menu; a login forgets it, so that the menu loads it again
object BranchDataCache {

    var data: BranchDataResponse? = null

    fun clear() {
        data = null
    }
}
