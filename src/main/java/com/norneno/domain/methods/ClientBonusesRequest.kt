package com.norneno.domain.methods

import com.google.gson.JsonObject
import com.norneno.data.ws.response.ClientBonusesResponse
import com.norneno.domain.requests.Request

// A page of the client's bonus history: `limit` entries after the one with lastId (from the newest when null)
class ClientBonusesRequest(private val limit: Int, private val lastId: String?) :
    Request<ClientBonusesResponse>("client/bonuses", ClientBonusesResponse::class.java) {

    override fun params() = JsonObject().apply {
        addProperty("limit", limit)
        addProperty("last_id", lastId)
    }
}
