package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.foods.MenuFood
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.specialOffers.SpecialOffer

// The branch's data for the chosen district: its menu and offers
class BranchDataResponse : BaseResponse<Any>() {
    val items: List<Food>? = null
    val categories: MutableList<CategoryFood>? = null
    val labels: List<Label>? = null
    @SerializedName("special_offers") val specialOffers: List<SpecialOffer>? = null
    @SerializedName("work_time") val workTime: WorkTime? = null
    @SerializedName("regional_settings") val regionalSettings: RegionalSettings? = null

    // The menu built from the categories and foods when the answer came (BranchDataRequest)
    @Transient
    var menuFood: MenuFood? = null
}

// The branch's hours ["HH:mm" from, "HH:mm" to] in the city's time zone
class WorkTime(val delivery: List<String>? = null, val pickup: List<String>? = null)

// The special offer of a promo code, none when the code is gone
class GetPromoOfferResponse : BaseResponse<SpecialOffer>()
