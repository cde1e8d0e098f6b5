package com.norneno.domain.request

import com.google.gson.JsonObject
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.data.ws.response.SendStaticResponse
import com.norneno.domain.requests.Request

// The shop's locations
class LocationsRequest : Request<LocationsResponse>("locations", LocationsResponse::class.java)

// Saves the chosen location (sent with every request) as the client's
class LocationChangeRequest(private val countryChanged: Boolean) :
    Request<SendStaticResponse>("location/save", SendStaticResponse::class.java) {

    /**
     * The chosen location is not among the params; only whether the country changed is sent, as a
     * JSON boolean.
     */
    override fun params() = JsonObject().apply { addProperty("country_changed", countryChanged) }
}
