package com.norneno.presentation.feature.modifiers.view.listener

import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier

// The product screen's taps on modifiers: to let one go, to choose one; onDone redraws the rows
interface ModifierChangeListener {
    fun onModifierClick(modifier: Modifier, onDone: () -> Unit)
    fun onCategoryModifierClick(categoryModifiers: CategoryModifiers, modifier: Modifier, onDone: () -> Unit)
}
