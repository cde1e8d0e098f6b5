package com.norneno.data.dto.sale

import com.norneno.data.dto.specialOffers.SpecialOffer

// An informing special offer shown on the sales screen; isShowDetail: its description is expanded
class Sale(val offer: SpecialOffer) {
    val id: Int get() = offer.id
    var isShowDetail = false
}
