package com.norneno.domain.helpers

import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.domain.Basket
import com.norneno.domain.cache.BranchDataStore.BranchDataCache

/**
 * Applies to the basket the branch's offers without a promo code whose minimum sum it reaches, at
 * each change of the basket, and tells the screens subscribed (by key) the offers applied.
 */
class SpecialOfferManager(private val basket: Basket) {

    private val listeners = mutableMapOf<String, (List<SpecialOffer>) -> Unit>()

    init {
        basket.onChanged = { update() }
    }

    fun subscribe(key: String, listener: (List<SpecialOffer>) -> Unit) {
        listeners[key] = listener
        update()
    }

    fun unsubscribe(key: String) {
        listeners.remove(key)
    }

    private fun update() {
        val offers = BranchDataCache.getData()?.specialOffers.orEmpty()
        val total = basket.getTotal()
        basket.setAutomaticOffers(offers.filter { !it.isInforming && it.promoCode == null && total >= it.minSum })
        listeners.values.toList().forEach { it(basket.getSpecialOffers(true)) }
    }

    companion object {
        fun findOffer(offer: SpecialOffer, offers: List<SpecialOffer>) = offers.find { it.id == offer.id }
    }
}
