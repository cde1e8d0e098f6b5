package app.client.ui.feature.modifiers.price

import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food

// The product screen's total: the chosen parameter's cost and the chosen modifiers', times how many are added
object ModifierTotals {

    fun calculate(food: Food, modifiers: List<CategoryModifiers>): Double =
        (food.chosenParameter.cost + modifiers.sumOf { category -> category.modifiers.orEmpty().sumOf { it.cost * it.count } }) * food.modifierCount
}
