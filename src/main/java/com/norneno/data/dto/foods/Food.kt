/*
 * A menu food and its parameters, parsed from the server and passed between screens as
 * Parcelables. Food points at one parameter through chosenId. modifierCount and
 * FoodParameter.count are not parcelled, so they come back as 1 and 0.
 */
package com.norneno.data.dto.foods

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.norneno.domain.helpers.ModifierValidator
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

// A food of the menu and its parameters (sizes, each with its cost and modifiers); the chosen one is shown
@Parcelize
class Food(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val image: String? = null,
    @SerializedName("category_id") val categoryId: Int = 0,
    @SerializedName("published") val isPublished: Boolean = true,
    val recommend: Boolean = false,
    @SerializedName("popular_order") val popularOrder: Int = 0,
    val labels: List<Int>? = null,
    val parameters: List<FoodParameter>? = null,
    private var chosenId: Int = 0
) : Parcelable {

    // How many the product screen adds at once
    @IgnoredOnParcel
    var modifierCount = 1

    /**
     * When chosenId matches no parameter, the first one is used. For example, chosenId 0 with
     * parameters of id 5 and id 7 gives id 5. parameters must be non-null and non-empty, or this
     * throws.
     */
    val chosenParameter: FoodParameter
        get() = parameters!!.firstOrNull { it.parameterId == chosenId } ?: parameters.first()

    var chosenParameterId: Int
        get() = chosenParameter.parameterId
        set(value) {
            // An id that no parameter has is still kept, but chosenParameter then gives the first
            // parameter.
            chosenId = value
        }

    // The basket's count of the chosen parameter without modifiers
    var parameterCount: Int
        get() = chosenParameter.count
        set(value) {
            // The count lives on the chosen parameter, so each parameter keeps its own count, and
            // changing chosenParameterId changes which count this reads.
            chosenParameter.count = value
        }

    fun incParameterCount() {
        parameterCount++
    }

    fun decParameterCount() {
        parameterCount--
    }
}

@Parcelize
class FoodParameter(
    @SerializedName("id") val parameterId: Int = 0,
    val name: String = "",
    val cost: Double = 0.0,
    @SerializedName("modifiers") var categoryModifiers: List<CategoryModifiers>? = null
) : Parcelable {

    @IgnoredOnParcel
    var count = 0

    val isHaveModifiers: Boolean get() = !categoryModifiers.isNullOrEmpty()

    /**
     * A choice is needed when any category is required or asks for at least one modifier.
     */
    val isRequiredModifiers: Boolean get() = categoryModifiers.orEmpty().any { it.isRequired || it.minimumCount > 0 }

    // The chosen modifiers
    val modifiersCount: Int get() = ModifierValidator.countModifiers(this)

    /**
     * Sets every modifier of every category back to zero; the parameter's own count is left as it
     * is.
     */
    fun clearModifiers() = categoryModifiers?.forEach { category -> category.modifiers?.forEach { it.clearCount() } }
}
