package com.norneno.domain

import android.content.Context
import app.dialogs.showDialog
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.helpers.StringResources
import ru.NorneNo.KemerovoHoshiboshi.R

// The foods chosen for the order, each line a food's parameter with its chosen modifiers; and the offers applied
class Basket {

    class Item(val food: Food, val parameter: FoodParameter, var count: Int, val modifiers: List<Modifier>) {
        /**
         * The parameter's cost plus each modifier's cost times its count, all times count: for
         * example, (300 + 2 × 50) × 3 = 1200.
         */
        val cost: Double get() = (parameter.cost + modifiers.sumOf { it.cost * it.count }) * count
    }

    private val items = mutableListOf<Item>()
    private val offers = mutableListOf<SpecialOffer>()
    var pickup = false

    // Told of each change of the foods (SpecialOfferManager)
    var onChanged: (() -> Unit)? = null

    /**
     * Returns the list itself, so callers see later changes.
     */
    fun getItems(): List<Item> = items

    fun isEmpty(): Boolean = items.isEmpty()

    fun isPickup() = pickup

    fun getCount() = items.sumOf { it.count }

    fun getCount(food: Food) = items.filter { it.food.id == food.id }.sumOf { it.count }

    fun getTotal() = items.sumOf { it.cost }

    /**
     * Lines with modifiers never match here, even for the same parameter.
     */
    private fun plainLine(foodId: Int, parameterId: Int) =
        items.find { it.food.id == foodId && it.parameter.parameterId == parameterId && it.modifiers.isEmpty() }

    // Holds food.parameterCount of the food's chosen parameter without modifiers (none: its line goes)
    fun putFood(food: Food?) {
        food ?: return
        val line = plainLine(food.id, food.chosenParameterId)
        when {
            // When there is no line, removing null changes nothing.
            food.parameterCount <= 0 -> items.remove(line)
            line != null -> line.count = food.parameterCount
            else -> items += Item(food, food.chosenParameter, food.parameterCount, emptyList())
        }
        onChanged?.invoke()
    }

    // Adds food.parameterCount of the chosen parameter with its chosen modifiers (merge: onto the line of the same choice)
    fun addFood(food: Food, merge: Boolean) {
        val parameter = food.chosenParameter
        // Only modifiers counted above 0 are kept. They are copied, so the line keeps its own
        // instances.
        val modifiers = parameter.categoryModifiers.orEmpty().flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }.map { it.copy() }
        // Modifier lists must be equal, order included. With merge false a new line is always
        // added.
        val line = items.find { merge && it.food.id == food.id && it.parameter.parameterId == parameter.parameterId && it.modifiers == modifiers }
        if (line != null) line.count += food.parameterCount else items += Item(food, parameter, food.parameterCount, modifiers)
        // Afterwards the food shows its plain line's count, or 0 without one, whatever was added.
        food.parameterCount = plainLine(food.id, parameter.parameterId)?.count ?: 0
        onChanged?.invoke()
    }

    fun removeParameter(parameterId: Int) {
        // Only plain lines go. Lines of this parameter with modifiers stay.
        items.removeAll { it.parameter.parameterId == parameterId && it.modifiers.isEmpty() }
        onChanged?.invoke()
    }

    // The branch's menu came again: its foods get the basket's counts; the foods no longer on it leave, with a message
    fun updateBranchData(context: Context, data: BranchDataResponse) {
        val foods = data.items.orEmpty()
        // The removed lines are gathered first, then each one shows its own dialog.
        items.filter { line -> foods.none { it.id == line.food.id } }.forEach { line ->
            items.remove(line)
            context.showDialog(StringResources.getString(R.string.error_find_item).format(line.food.name)) { okButton() }
        }
        // Parameters without a plain line get 0.
        foods.forEach { food -> food.parameters?.forEach { it.count = plainLine(food.id, it.parameterId)?.count ?: 0 } }
        onChanged?.invoke()
    }

    // The branch changed: true when the basket has foods to be checked again on its screen
    fun checkBranch(context: Context, data: BranchDataResponse): Boolean = !isEmpty()

    // automatic: the offers applied without a promo code, else the promo codes' ones
    fun getSpecialOffers(automatic: Boolean) = offers.filter { (it.promoCode == null) == automatic }

    fun setAutomaticOffers(automatic: List<SpecialOffer>) {
        // Promo code offers stay, and only the automatic ones are replaced.
        offers.removeAll { it.promoCode == null }
        offers += automatic
    }

    fun removeOffer(offer: SpecialOffer) {
        offers.remove(offer)
    }

    fun clear() {
        items.clear()
        // Foods and offers both go, while pickup keeps its value.
        offers.clear()
        onChanged?.invoke()
    }
}
