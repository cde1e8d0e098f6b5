package com.norneno.data.dto.specialOffers

import com.google.gson.annotations.SerializedName

// A special offer of the branch: an informing one is only shown; one without a promo code applies from its minimum sum
class SpecialOffer(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val image: String? = null,
    @SerializedName("is_informing") val isInforming: Boolean = false,
    @SerializedName("promo_code") val promoCode: String? = null,
    @SerializedName("min_sum") val minSum: Double = 0.0
)
