package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import app.history.fragment.OrderDetailsFragment
import app.locations.ui.ChooseLocationFragment
import com.norneno.data.dto.leftmenu.MenuTypeItem

// The screens that are opened over the menu's screens
object ProductNavigator {

    // The location choice, back to the menu once a location is saved
    fun createItem(): Fragment = ChooseLocationFragment.newInstance(MenuTypeItem.MENU)

    // An order of the history
    fun orderDetails(id: String): Fragment = OrderDetailsFragment.create(id)
}
