/*
 * Applies and checks per-category selection limits for food modifiers. selectModifier changes a
 * modifier's counts according to the category's select type and returns an error text or null;
 * validateSelection later checks a whole list of categories against their minimums and maximums
 * and returns the first failure. The errorShown flag is shared between calls: in ONE_UNLIMITED the
 * first conflicting tap only returns a hint and sets the flag, and the next such tap replaces the
 * selection. Callers can reset the flag through setErrorShown.
 */
package com.norneno.domain.helpers

import app.location.AppConfig
import com.norneno.domain.helpers.StringResources
import app.dialogs.getModifierCount
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.FoodParameter
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * Validates and manages modifier (add-in) selections.
 */
object ModifierValidator {

    // Set once the "choose one" hint has been shown; the next tap then replaces the selection.
    private var errorShown = false

    fun selectModifier(
        categoryModifiers: CategoryModifiers,
        modifier: Modifier,
        callback: (() -> Unit)?
    ): String? {
        // maxCount turns a zero or negative maximum into 99, so a category with maximumCount 0
        // still allows up to 99.
        val maximum = maxCount(categoryModifiers)
        val error = when (categoryModifiers.selectType) {
            SelectType.ALL_UNLIMITED -> {
                // The limit here is on the total across the category, not per modifier: with
                // maximum 3 and two modifiers at 2 and 1, any further tap is refused.
                if (countSelected(categoryModifiers) >= maximum) {
                    maximumError(categoryModifiers.name, maximum)
                } else {
                    modifier.incCount(); null
                }
            }
            SelectType.ALL_ONE -> {
                if (countSelected(categoryModifiers) >= maximum) {
                    maximumError(categoryModifiers.name, maximum)
                } else {
                    // The limit check sums count, but this branch sets foodCount instead of
                    // incrementing count.
                    modifier.foodCount = 1; null
                }
            }
            SelectType.ONE_UNLIMITED -> {
                when {
                    // In ONE_UNLIMITED the limit applies to the tapped modifier's own count.
                    modifier.count >= maximum ->
                        maximumError(categoryModifiers.name, maximum)
                    // Another modifier is already chosen and this one is not. noneSelected returns
                    // false for a null modifiers list, so a null list also reaches this branch.
                    !noneSelected(categoryModifiers) && modifier.count <= 0 ->
                        if (!errorShown) {
                            errorShown = true
                            StringResources.getString(R.string.error_choose_one_unlimited)
                        } else {
                            // On the second conflicting tap all counts are cleared before the
                            // tapped one is counted. errorShown stays true.
                            resetCounts(categoryModifiers); modifier.incCount(); null
                        }
                    else -> {
                        modifier.incCount(); null
                    }
                }
            }
            SelectType.ONE_ONE -> {
                // ONE_ONE replaces the selection on every tap and never returns an error.
                resetCounts(categoryModifiers); modifier.incCount(); null
            }
            else -> null
        }
        // The callback runs even when an error is returned, so callers refresh in both cases.
        callback?.invoke()
        return error
    }

    fun validateSelection(categoryModifiers: List<CategoryModifiers>): String? {
        // Only categories that are required or have a positive minimum are checked.
        val required = categoryModifiers.filter { it.isRequired || it.minimumCount > 0 }

        required.forEach { cat ->
            val count = countSelected(cat)
            val minimum = if (cat.minimumCount > 0) cat.minimumCount else 1

            // A category that is not required but has a minimum is skipped only when empty. With
            // minimumCount 2 and one selected, it fails with minimum 2.
            if (!cat.isRequired && count == 0) return@forEach
            val maximum = maxCount(cat)

            when (cat.selectType) {
                // ALL_UNLIMITED only needs one selection and ignores minimumCount and the maximum.
                SelectType.ALL_UNLIMITED -> { if (count < 1) return minimumError(cat.name, 1) }
                else -> {
                    if (count < minimum) return minimumError(cat.name, minimum)
                    if (count > maximum && maximum != 0) return maximumError(cat.name, maximum)
                }
            }
        }
        return null
    }

    fun deselectModifier(modifier: Modifier, callback: (() -> Unit)?) {
        modifier.decCount()
        callback?.invoke()
    }

    fun setErrorShown(value: Boolean) { errorShown = value }

    fun countModifiers(parameter: FoodParameter): Int {
        if (!parameter.isHaveModifiers) return 0
        // The !! assumes a non-null categoryModifiers list whenever isHaveModifiers is true.
        return parameter.categoryModifiers!!.sumOf { countSelected(it) }
    }

    fun countSelected(cat: CategoryModifiers): Int {
        // A null modifiers list counts as zero selected.
        return cat.modifiers?.sumOf { it.count } ?: 0
    }

    // A non-positive maximum is treated as 99.
    fun maxCount(cat: CategoryModifiers): Int {
        return if (cat.maximumCount <= 0) 99 else cat.maximumCount
    }

    private fun noneSelected(cat: CategoryModifiers): Boolean {
        return cat.modifiers?.none { it.count > 0 } ?: false
    }

    private fun resetCounts(cat: CategoryModifiers) {
        cat.modifiers?.forEach { it.clearCount() }
    }

    private fun maximumError(name: String, count: Int): String {
        return String.format(
            StringResources.getString(R.string.error_modifier_maximum),
            name,
            AppConfig.activityField.getModifierCount(count)
        )
    }

    private fun minimumError(name: String, count: Int): String {
        return String.format(
            StringResources.getString(R.string.error_modifier_minimum),
            name,
            AppConfig.activityField.getModifierCount(count)
        )
    }
}
