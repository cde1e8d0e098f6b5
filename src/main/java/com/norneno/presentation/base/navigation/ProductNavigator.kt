package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import app.locations.ui.ChooseLocationFragment
import app.menu.modifiers2.ModifiersFragment
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.leftmenu.MenuTypeItem

// The screens that are opened over the menu's screens
object ProductNavigator {

    // The location choice, back to the menu once a location is saved
    fun createItem(): Fragment = ChooseLocationFragment.newInstance(MenuTypeItem.MENU)

    // A food's product screen: its parameters and modifiers
    fun getProductScreen(food: Food?): Fragment = ModifiersFragment.newInstance(food!!)
}
