package com.norneno.data.dto.bonuses

import com.google.gson.annotations.SerializedName

// One entry of the client's bonus history: what it was for, the amount (spent ones negative) and when
class BonusReport(val id: String?, val type: BonusType?, val amount: Int, val comment: String?, val date: String?)

// What bonuses were given for; a type the app doesn't know is read as null
enum class BonusType {
    @SerializedName("registration") REGISTRATION,
    @SerializedName("birthday") BIRTHDAY,
    @SerializedName("order") ORDER,
    @SerializedName("gift") GIFT,
    @SerializedName("promo_code") PROMO_CODE,
    @SerializedName("feedback") FEEDBACK
}
