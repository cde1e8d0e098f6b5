package com.norneno.data.ws.response

import com.norneno.data.dto.locations.Country

// The countries, cities and districts the shop works in
class LocationsResponse : BaseResponse<List<Country>>()

// The server's answer to a saved location
class SendStaticResponse : BaseResponse<Any>()
