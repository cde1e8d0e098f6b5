package com.norneno.data.dto.foods

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

// How a modifier category is chosen: one modifier or any of them, each once or as many times as wanted
enum class SelectType { ONE_ONE, ALL_ONE, ONE_UNLIMITED, ALL_UNLIMITED }

// A category of a parameter's modifiers and its rules (ModifierValidator)
@Parcelize
data class CategoryModifiers(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("select_type") val selectType: SelectType = SelectType.ALL_UNLIMITED,
    @SerializedName("required") val isRequired: Boolean = false,
    @SerializedName("minimum_count") val minimumCount: Int = 0,
    @SerializedName("maximum_count") val maximumCount: Int = 0,
    val modifiers: List<Modifier>? = null
) : Parcelable {

    // A copy whose choices change apart from this one's
    fun clone() = copy(modifiers = modifiers?.map { it.copy() })
}

// An add-on of a food and how many of it are chosen
@Parcelize
data class Modifier(val id: Int = 0, val name: String = "", val cost: Double = 0.0, var foodCount: Int = 0) : Parcelable {

    val count: Int get() = foodCount

    fun incCount() {
        foodCount++
    }

    fun decCount() {
        if (foodCount > 0) foodCount--
    }

    fun clearCount() {
        foodCount = 0
    }
}
