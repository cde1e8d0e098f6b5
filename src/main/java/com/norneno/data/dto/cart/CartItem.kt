package com.norneno.data.dto.cart

import com.google.gson.annotations.SerializedName

// A food that a special offer gives free, with its parameter, and how many of it are chosen
class CartItem(
    val id: Int = 0,
    val name: String = "",
    val description: String = "",
    val image: String? = null,
    @SerializedName("parameter") val chosenParameter: Parameter = Parameter(),
    var count: Int = 0
) : Cloneable {

    class Parameter(val id: Int = 0, @SerializedName("name") val fullDescription: String = "")

    fun incCount() {
        count++
    }

    fun decCount() {
        if (count > 0) count--
    }

    public override fun clone(): CartItem = super.clone() as CartItem
}
