package com.norneno.data.ws.response

import com.norneno.data.dto.User
import com.norneno.data.dto.bonuses.BonusReport

// The signed-in client's data (client, birthday, logout)
class ClientResponse : BaseResponse<User>()

// A page of the client's bonus history, newest first
class ClientBonusesResponse : BaseResponse<List<BonusReport>>()
