package com.norneno.data.ws.response

import com.norneno.data.dto.address.Address

// The client's addresses (LoadAddressesRequest)
class AddressesResponse : BaseResponse<List<Address>>()

// The saved address (AddressRequest)
class SendAddressResponse : BaseResponse<Address>()
