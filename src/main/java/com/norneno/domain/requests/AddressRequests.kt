/*
 * Three calls on the client's addresses: listing, saving and deleting, each a Request with its own
 * path and answer type.
 */
package com.norneno.domain.requests

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.AddressesResponse
import com.norneno.data.ws.response.SendAddressResponse
import com.norneno.data.ws.response.SendStaticResponse

// The signed-in client's addresses
class LoadAddressesRequest : Request<AddressesResponse>("client/addresses", AddressesResponse::class.java)

// Saves a new address, or the one of the address's id
class AddressRequest(private val address: Address) : Request<SendAddressResponse>("client/address/save", SendAddressResponse::class.java) {
    /**
     * Gson turns the address into a JSON object by reflection, so the params hold its fields under
     * the names Gson gives them.
     */
    override fun params(): JsonObject = Gson().toJsonTree(address).asJsonObject
}

class DeleteAddressRequest(private val addressId: Int) : Request<SendStaticResponse>("client/address/delete", SendStaticResponse::class.java) {
    override fun params() = JsonObject().apply { addProperty("id", addressId) }
}
