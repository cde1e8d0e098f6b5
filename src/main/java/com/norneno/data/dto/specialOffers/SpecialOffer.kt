package com.norneno.data.dto.specialOffers

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.cart.CartItem

// A special offer of the branch: an informing one is only shown; one without a promo code applies from its minimum sum;
// its free items are chosen at checkout, up to maxFreeItems
class SpecialOffer(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val image: String? = null,
    @SerializedName("is_informing") val isInforming: Boolean = false,
    @SerializedName("promo_code") val promoCode: String? = null,
    @SerializedName("min_sum") val minSum: Double = 0.0,
    @SerializedName("free_items") val freeItems: List<CartItem>? = null,
    @SerializedName("max_free_items") val maxFreeItems: Int = 1
)
