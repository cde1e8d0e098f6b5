package com.norneno.domain.requests

import com.norneno.data.ws.response.BranchDataResponse

// The chosen district's branch data
class BranchDataRequest : Request<BranchDataResponse>("branch", BranchDataResponse::class.java)
