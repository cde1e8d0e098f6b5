package com.norneno.domain.requests

import com.google.gson.JsonObject
import com.norneno.data.ws.response.GetPromoOfferResponse

// The branch's special offer of a promo code
class PromoCodeRequest(private val code: String) : Request<GetPromoOfferResponse>("promo_code", GetPromoOfferResponse::class.java) {

    override fun params() = JsonObject().apply { addProperty("promo_code", code) }
}
