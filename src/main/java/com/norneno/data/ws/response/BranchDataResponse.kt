package com.norneno.data.ws.response

// The branch's data for the chosen district: its menu and offers
class BranchDataResponse : BaseResponse<Any>()
