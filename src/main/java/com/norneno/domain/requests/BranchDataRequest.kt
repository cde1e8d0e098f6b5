package com.norneno.domain.requests

import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.controller.DefaultNorneNoController

// The chosen district's branch data
class BranchDataRequest : Request<BranchDataResponse>(DefaultNorneNoController.BRANCH_DATA, BranchDataResponse::class.java)
