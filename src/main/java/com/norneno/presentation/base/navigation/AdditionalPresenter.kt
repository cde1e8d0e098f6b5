package com.norneno.presentation.base.navigation

import com.norneno.data.dto.leftmenu.MenuTypeItem

// Opens the screens of the app's menus (MainActivity)
interface AdditionalPresenter {
    fun openMenuItem(item: MenuTypeItem, addToBackStack: Boolean = false, clearHistory: Boolean = false)
}
